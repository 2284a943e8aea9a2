/*
 * Gson model for the whoami endpoint's JSON: state, timestamp and a nested response with token,
 * campus, school, group and profile lists, server id and id token. WhoamiFetcher reads it only
 * through the null-safe getters and copies the values into SessionPrefs.
 */
package com.melvonor.melvonor.login.endpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WhoamiModel {
    @Expose
    @SerializedName("state")
    public String status;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("response")
    public WhoamiResponse response;

    /**
     * Same fallback as LoginModel: a new WhoamiResponse that is not stored, whose getters all
     * return empty strings or empty lists.
     */
    public WhoamiResponse getResponse() {
        return response == null ? new WhoamiResponse() : response;
    }

    @Override
    public String toString() {
        return "LoginModel{title='" + status + "', uuid='" + timestamp + "', response=" + response + '}';
    }

    /**
     * Nested JSON class for the response
     */
    public class WhoamiResponse {
        @Expose
        @SerializedName("token")
        public String token;

        @Expose
        @SerializedName("campus")
        public String campus;

        @Expose
        @SerializedName("school")
        public String school;

        @Expose
        @SerializedName("groups")
        public ArrayList<String> groups;

        @Expose
        @SerializedName("server_id")
        public String serverId;

        @Expose
        @SerializedName("profiles")
        public ArrayList<String> profiles;

        @Expose
        @SerializedName("id_token")
        public String idToken;

        public String getCampus() {
            return campus == null ? "" : campus;
        }

        /**
         * An absent groups list becomes a new empty list; WhoamiFetcher checks it against an empty
         * ArrayList before copying, then adds the all group itself.
         */
        public ArrayList<String> getGroups() {
            return groups == null ? new ArrayList<>() : groups;
        }

        public String getIdToken() {
            return idToken == null ? "" : idToken;
        }

        /**
         * Profiles get the same empty-list fallback; WhoamiFetcher copies them into a HashSet, so
         * a profile listed twice is stored once.
         */
        public ArrayList<String> getProfiles() {
            return profiles == null ? new ArrayList<>() : profiles;
        }

        public String getSchool() {
            return school == null ? "" : school;
        }

        public String getServerId() {
            return serverId == null ? "" : serverId;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "token='" + token + '\'' +
                    ", campus='" + campus + '\'' +
                    ", school='" + school + '\'' +
                    ", groups=" + groups +
                    ", serverId='" + serverId + '\'' +
                    ", profiles='" + profiles + '\'' +
                    ", idToken='" + idToken + '\'' +
                    '}';
        }
    }
}

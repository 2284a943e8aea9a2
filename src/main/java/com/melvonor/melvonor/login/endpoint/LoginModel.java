/*
 * Gson model for the login endpoint's JSON. The outer object carries a state, a timestamp and a
 * nested response. The response holds the user's token, names, program, picture, promotion and id
 * token. Getters turn missing values into an empty object or empty strings, so callers can chain
 * them without null checks.
 */
package com.melvonor.melvonor.login.endpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class LoginModel {
    @Expose
    @SerializedName("state")
    public String status;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("response")
    public LoginResponse response;

    /**
     * When the JSON had no response, returns a fresh LoginResponse that is not stored, so chains
     * like getResponse().getToken() yield an empty string instead of failing; each such call
     * builds a new instance.
     */
    public LoginResponse getResponse() {
        return response == null ? new LoginResponse(): response;
    }

    @Override
    public String toString() {
        return "LoginModel{title='" + status + "', uuid='" + timestamp + "', response=" + response + '}';
    }

    /**
     * Nested JSON class for the response
     */
    public class LoginResponse {
        @Expose
        @SerializedName("token")
        public String token;

        @Expose
        @SerializedName("firstname")
        public String firstname;

        @Expose
        @SerializedName("lastname")
        public String lastname;

        @Expose
        @SerializedName("program")
        public String program;

        @Expose
        @SerializedName("picture")
        public String picture;

        @Expose
        @SerializedName("promotion")
        public String promotion;

        @Expose
        @SerializedName("id_token")
        public String idToken;

        /**
         * Like the other getters, this maps an absent JSON value to an empty string rather than
         * null.
         */
        public String getFirstname() {
            return firstname == null ? "" : firstname;
        }

        public String getIdToken() {
            return idToken == null ? "" : idToken;
        }

        public String getLastname() {
            return lastname == null ? "" : lastname;
        }

        public String getPicture() {
            return picture == null ? "" : picture;
        }

        public String getProgram() {
            return program == null ? "" : program;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // Compares the exact runtime class, so a subclass instance never equals a
            // LoginResponse.
            if (obj == null || getClass() != obj.getClass()) return false;
            LoginResponse that = (LoginResponse) obj;
            return Objects.equals(token, that.token) &&
                    Objects.equals(firstname, that.firstname) &&
                    Objects.equals(lastname, that.lastname) &&
                    Objects.equals(program, that.program) &&
                    Objects.equals(picture, that.picture) &&
                    Objects.equals(idToken, that.idToken) &&
                    Objects.equals(promotion, that.promotion);
        }

        public String getToken() {
            return token == null ? "" : token;
        }

        @Override
        public int hashCode() {
            // Hashes the fields compared in equals except idToken; objects that are equal still
            // get equal hashes, since leaving a field out only makes collisions more likely.
            return Objects.hash(token, firstname, lastname, program, picture, promotion);
        }

        @Override
        public String toString() {
            return "Response{" +
                    "token='" + token + '\'' +
                    ", firstname='" + firstname + '\'' +
                    ", lastname='" + lastname + '\'' +
                    ", program='" + program + '\'' +
                    ", idToken='" + idToken + '\'' +
                    ", promotion='" + promotion + '\'' +
                    '}';
        }
    }
}

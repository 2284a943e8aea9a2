/*
 * Static factories for the social screens: three Twitter feed endpoints, one YouTube endpoint, and
 * path lists for Facebook, Twitter and YouTube. Each call returns a new mutable list.
 */
package com.melvonor.melvonor.utils.config;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.feed.TwitterFeedEndpoint;
import com.melvonor.melvonor.endpoint.youtube.YoutubeEndpoint;

import java.util.ArrayList;

public class SocialEndpoints {
    /**
     * Three separate TwitterFeedEndpoint instances, one per slot; Config's Twitter item shows this
     * list.
     */
    public static ArrayList<Endpoint<?>> getSocialEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new TwitterFeedEndpoint());
        endpoints.add(new TwitterFeedEndpoint());
        endpoints.add(new TwitterFeedEndpoint());

        return endpoints;
    }

    /**
     * A base path followed by /1 and /2; getTwitterPaths follows the same pattern, while the
     * YouTube list has only its base.
     */
    public static ArrayList<String> getFacebookPaths() {
        ArrayList<String> leafs = new ArrayList<>();

        leafs.add("facebook");
        leafs.add("facebook/1");
        leafs.add("facebook/2");

        return leafs;
    }

    public static ArrayList<String> getTwitterPaths() {
        ArrayList<String> leafs = new ArrayList<>();

        leafs.add("twitter");
        leafs.add("twitter/1");
        leafs.add("twitter/2");

        return leafs;
    }

    public static ArrayList<String> getYoutubePaths() {
        ArrayList<String> leafs = new ArrayList<>();

        leafs.add("youtube");

        return leafs;
    }

    public static ArrayList<Endpoint<?>> getYoutubeEndpoints() {
        ArrayList<Endpoint<?>> endpoints = new ArrayList<>();

        endpoints.add(new YoutubeEndpoint());

        return endpoints;
    }
}

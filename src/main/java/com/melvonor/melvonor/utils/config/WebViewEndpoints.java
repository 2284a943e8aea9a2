/*
 * Builds one-item ResourceEndpoint lists for the chatbot and klab web views, each tagged with its
 * title string, and maps a title back to the URL to load.
 */
package com.melvonor.melvonor.utils.config;

import android.content.Context;

import com.melvonor.melvonor.endpoint.Endpoint;
import com.melvonor.melvonor.endpoint.web.ResourceEndpoint;
import com.melvonor.appschov2.essec.R;

import java.util.ArrayList;

public class WebViewEndpoints {
    public static ArrayList<Endpoint<?>> getChatbotEndpoints() {
        ArrayList<Endpoint<?>> chatbotEndpoints = new ArrayList<>();

        final ResourceEndpoint chatbotEndpoint = new ResourceEndpoint();

        chatbotEndpoint.setTitleResId(R.string.title_webview_chatbot);

        chatbotEndpoints.add(chatbotEndpoint);

        return chatbotEndpoints;
    }

    public static ArrayList<Endpoint<?>> getKlabEndpoints() {
        ArrayList<Endpoint<?>> klabEndpoints = new ArrayList<>();

        final ResourceEndpoint klabEndpoint = new ResourceEndpoint();

        klabEndpoint.setTitleResId(R.string.title_webview_klab);

        klabEndpoints.add(klabEndpoint);

        return klabEndpoints;
    }

    /**
     * Compares the title with the klab title in the current locale. Any other title, including
     * null, gets the chatbot URL, so the chatbot endpoint relies on this default branch.
     */
    public static String getWebViewUrl(final String title, final Context context) {
        if (context.getString(R.string.title_webview_klab).equals(title)) {
            return "https://reservation.affluences.com/site/367";
        } else {
            return "https://www.campus.example/portal/chatbot.html";
        }
    }
}

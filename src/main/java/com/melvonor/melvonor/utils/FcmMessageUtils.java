package com.melvonor.melvonor.utils;

import com.melvonor.melvonor.endpoint.fcm.FcmObject;

import java.util.Collections;
import java.util.List;

/**
 * Helpers for received push messages.
 */
public class FcmMessageUtils {

    /**
     * Moves the payload in the given language to the front, so payload.get(0) is the one shown.
     * Without it, the default language's payload goes first; without either the order is kept.
     */
    public static void applyLanguage(FcmObject message, String language, String defaultLanguage) {
        List<FcmObject.Payload> payloads = message.getPayload();
        FcmObject.Payload chosen = null;
        for (FcmObject.Payload payload : payloads) {
            if (payload.getLang().equalsIgnoreCase(language)) {
                chosen = payload;
                break;
            } else if (chosen == null && payload.getLang().equalsIgnoreCase(defaultLanguage)) {
                chosen = payload;
            }
        }
        if (chosen != null) {
            payloads.remove(chosen);
            payloads.add(0, chosen);
        }
    }

    /**
     * Orders the history newest first ("yyyy-MM-dd HH:mm:ss" dates sort as text); within one
     * second the higher id, given later by the server, goes first.
     */
    public static List<FcmObject> prepareHistory(List<FcmObject> history) {
        Collections.sort(history, (first, second) -> {
            int byDate = second.getDateReceived().compareTo(first.getDateReceived());
            return byDate != 0 ? byDate : second.getId().compareTo(first.getId());
        });
        return history;
    }
}

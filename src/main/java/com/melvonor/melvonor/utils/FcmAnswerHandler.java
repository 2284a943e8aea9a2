package com.melvonor.melvonor.utils;

import android.content.Context;

public interface FcmAnswerHandler {
    /**
     * The messaging API base URL, without a trailing "/".
     */
    String getBaseUrl(Context context);
}

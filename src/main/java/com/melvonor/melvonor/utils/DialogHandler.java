package com.melvonor.melvonor.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the dialog an activity was opened for (from its extras, or from a notification-center
 * entry of a type with its JSON).
 */
public interface DialogHandler {
    void showPendingDialog(AppCompatActivity activity);

    void showDialogFromJson(AppCompatActivity activity, String type, String json);
}

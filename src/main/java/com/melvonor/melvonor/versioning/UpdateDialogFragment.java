package com.melvonor.melvonor.versioning;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.appschov2.essec.R;

public class UpdateDialogFragment extends DialogFragment {

    /**
     * Both values travel in the argument bundle, so a recreated fragment reads the same URL and
     * cancel mode.
     */
    public static UpdateDialogFragment newInstance(String updateUrl, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString("UPDATE_URL", updateUrl);
        args.putBoolean("CANCELABLE",cancelable);
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.n(args);
        return fragment;
    }

    @Override
    public void a0() {
        if(g() instanceof DialogActivity){
            g().finish();
        }
        super.a0();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String updateUrl = l().getString("UPDATE_URL");
        // A missing CANCELABLE entry counts as cancelable.
        final boolean cancelable = l().getBoolean("CANCELABLE", true);
        AlertDialog.Builder builder = new AlertDialog.Builder(n())
                .b(R.string.update_title)
                .a(R.string.update_content)
                .c(R.string.button_update, (dialog, id)->{
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    // updateUrl is appended after id= without encoding, so it must be the bare app
                    // id.
                    marketIntent.setData(Uri.parse("market://details?id="+updateUrl));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    n().startActivity(marketIntent);
                });
        // A cancelable dialog adds a button that just dismisses it; otherwise only the update
        // button is offered.
        if(cancelable){
            builder.a(R.string.button_update_later, (dialog, id)-> dialog.dismiss());
        } else {
            builder.a(false);
            l(false);
        }
        return builder.a();
    }
}

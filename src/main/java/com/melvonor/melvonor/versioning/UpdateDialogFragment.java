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

    public static UpdateDialogFragment newInstance(String updateUrl, boolean cancelable) {
        Bundle args = new Bundle();
        // Kept as fragment arguments rather than fields so they are still present when the system
        // recreates the fragment.
        args.putString("UPDATE_URL", updateUrl);
        args.putBoolean("CANCELABLE",cancelable);
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        if(getActivity() instanceof DialogActivity){
            // Finishes a DialogActivity host together with the dialog, so the host does not
            // outlive it.
            getActivity().finish();
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String updateUrl = getArguments().getString("UPDATE_URL");
        // Defaults to cancelable when the flag is missing from the arguments.
        final boolean cancelable = getArguments().getBoolean("CANCELABLE", true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_content)
                .setPositiveButton(R.string.button_update, (dialog, id)->{
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    // updateUrl is appended as the id value, so the value passed to newInstance
                    // ends up as the store details id, not as a web address.
                    marketIntent.setData(Uri.parse("market://details?id="+updateUrl));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(marketIntent);
                });
        if(cancelable){
            builder.setNegativeButton(R.string.button_update_later, (dialog, id)-> dialog.dismiss());
        } else {
            builder.setCancelable(false);
            // The fragment's own flag is cleared too, because DialogFragment applies its
            // cancelable setting to the dialog it shows and would otherwise override the builder's
            // false.
            setCancelable(false);
        }
        return builder.create();
    }
}

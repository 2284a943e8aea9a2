/*
 * Holds one directory contact row: a title and three image buttons for phone, mail and location.
 * Whoever binds the row stores each button's value in its view tag. A tap reads that tag to open
 * the dialer, a mail chooser or the location through MapLocationHelper. A long press copies the
 * tag text to the clipboard and shows a short confirmation. A button with a null tag does nothing
 * in either case.
 */
package com.melvonor.melvonor.endpoint.directory.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.navigation.MapLocationHelper;
import com.melvonor.appschov2.essec.R;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final AppCompatTextView titleView;

    private final AppCompatImageButton phoneButton;

    private final AppCompatImageButton mailButton;

    private final AppCompatImageButton positionButton;

    public ContactViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        phoneButton = itemView.findViewById(com.melvonor.appschov2.essec.R.id.phone);
        mailButton = itemView.findViewById(com.melvonor.appschov2.essec.R.id.mail);
        positionButton = itemView.findViewById(com.melvonor.appschov2.essec.R.id.position);
        // This holder is the tap and long-press listener for all three buttons, and it tells them
        // apart by view id.
        mailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        positionButton.setOnClickListener(this);
        mailButton.setOnLongClickListener(this);
        phoneButton.setOnLongClickListener(this);
        positionButton.setOnLongClickListener(this);
    }

    public AppCompatImageButton getMailButton() {
        return mailButton;
    }

    public AppCompatImageButton getPhoneButton() {
        return phoneButton;
    }
    public AppCompatImageButton getPositionButton() {
        return positionButton;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.melvonor.appschov2.essec.R.id.phone) {
            if(phoneButton.getTag() != null) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneButton.getTag()));
                v.getContext().startActivity(intent);
            }
        } else if (v.getId() == com.melvonor.appschov2.essec.R.id.mail) {
            if(mailButton.getTag() != null) {
                // The mail tag must be a String or the cast throws; Uri.fromParts builds the
                // mailto address, and the chooser is titled Email.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", (String) mailButton.getTag(), null));
                v.getContext().startActivity(Intent.createChooser(intent, "Email"));
            }
        } else if (v.getId()== com.melvonor.appschov2.essec.R.id.position) {
            // The location tag must also be a String for the cast to succeed.
            if(positionButton.getTag() != null)
                MapLocationHelper.openLocation(v.getContext(), (String) positionButton.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = v.getContext();
        // Starts empty, so a null tag or an unknown id leaves nothing to copy.
        String content = "";
        if (v.getId() == com.melvonor.appschov2.essec.R.id.phone) {
            if (phoneButton.getTag()!=null) content = (String) phoneButton.getTag();
        } else if (v.getId() == com.melvonor.appschov2.essec.R.id.mail) {
            if (mailButton.getTag()!=null) content = (String) mailButton.getTag();
        } else if (v.getId() == com.melvonor.appschov2.essec.R.id.position) {
            if (positionButton.getTag()!=null) content = (String) getPositionButton().getTag();
        }
        // An empty-string tag is skipped in the same way as a null one.
        if(!content.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null, and in that case nothing is copied and no toast is
            // shown.
            if(clipboard != null) {
                ClipData clip = ClipData.newPlainText("contact", content);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(com.melvonor.appschov2.essec.R.string.copied), Toast.LENGTH_SHORT).show();
            }
        }
        // Returns true in every case, so the long press is consumed and no tap follows it.
        return true;
    }
}

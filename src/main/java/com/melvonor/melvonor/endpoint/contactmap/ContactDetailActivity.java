package com.melvonor.melvonor.endpoint.contactmap;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.melvonor.melvonor.BaseActivity;
import com.melvonor.melvonor.endpoint.contactmap.adapter.ContactModel;
import com.melvonor.melvonor.utils.config.CampusContactsProvider;
import com.melvonor.appschov2.essec.R;

/**
 * One campus of the campus contacts, opened from its card (extra "id": the card's position). The
 * header picture is the card's shared element; each contact row is rendered with its decorators.
 */
public class ContactDetailActivity extends BaseActivity {

    @Override
    public void setupViews() {
        ContactModel contact = new CampusContactsProvider(this).buildContacts().get(getIntent().getIntExtra("id", 0));

        findHeaderImage().setImageDrawable(contact.getImg());
        AppCompatTextView campusName = findViewById(R.id.campus_name);
        campusName.setText(contact.getCampus());

        LinearLayoutCompat rows = findViewById(R.id.contact_rows);
        for (ContactModel.ContactRowModel row : contact.getContactRows()) {
            rows.addView(row.render(this), new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_detail_contact;
    }
}

/*
 * Shows one ObjectPlanningUpdate in a dialog. newInstance puts the update into the fragment
 * arguments, and onCreateDialog reads it back, marks its notification-center entry seen, then
 * fills the dialog_planning layout through bindSection. The dialog's title bar is a toolbar whose
 * back arrow, like the Back key, closes the DialogActivity host when there is one. Because
 * onCreateDialog sets retain-instance, onDestroyView normally keeps the dialog alive across view
 * teardown rather than dismissing it.
 */
package com.melvonor.melvonor.endpoint.planning.job;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity;
import com.melvonor.appschov2.essec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Lists an ObjectPlanningUpdate in three sections: new, cancelled and moved classes. A section
 * with no class is hidden. Building the dialog marks its notification-center entry seen.
 */
public class PlanningDialogFragment extends DialogFragment {

    /**
     * The update travels as a Serializable argument under "planning_object".
     */
    public static PlanningDialogFragment newInstance(ObjectPlanningUpdate objectPlanningUpdate) {
        // Arguments are restored when the fragment is recreated, so the update comes back with it.
        Bundle args = new Bundle();
        args.putSerializable("planning_object", objectPlanningUpdate);
        PlanningDialogFragment planningDialogFragment = new PlanningDialogFragment();
        planningDialogFragment.setArguments(args);
        return planningDialogFragment;
    }

    /**
     * A retained dialog is not dismissed by the view going; a DialogActivity host is finished.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // onCreateDialog always sets retain-instance, so the else branch runs only when no dialog
        // exists or retain-instance was turned off.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        } else if (getActivity() instanceof DialogActivity) {
            getActivity().finish();
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Pairs with onDestroyView: clearing the dismiss message there keeps this retained dialog
        // from being dismissed when its view is torn down.
        setRetainInstance(true);
        Toolbar toolbar = (Toolbar) View.inflate(requireContext(), R.layout.dialog_toolbar, null);

        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorAppThemePrimary));
        // The arrow gets the same tint as the title text.
        icon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAppThemePrimary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        // Inside a DialogActivity the back arrow finishes that activity; elsewhere it dismisses.
        toolbar.setNavigationOnClickListener(view -> {
            if (getActivity() instanceof DialogActivity) {
                getActivity().finish();
            } else {
                dismiss();
            }
        });
        toolbar.setTitle(getString(R.string.action_planning));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppTheme)
                .setCustomTitle(toolbar)
                .setOnKeyListener((dialogInterface, keyCode, event) -> {
                    // Back is consumed only on key-up and only inside a DialogActivity.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && getActivity() instanceof DialogActivity) {
                        getActivity().finish();
                        return true;
                    }
                    return false;
                });

        // Assumes the fragment was built by newInstance, so "planning_object" holds an
        // ObjectPlanningUpdate.
        ObjectPlanningUpdate planningUpdate = (ObjectPlanningUpdate) requireArguments().getSerializable("planning_object");
        // The id is the entry hash PlanningUpdater stored, so this runs each time the dialog is
        // built.
        NotificationCenterActivity.markSeenById(requireContext(), planningUpdate.getId());

        NestedScrollView view = (NestedScrollView) View.inflate(requireContext(), R.layout.dialog_planning, null);
        // Each section is a title view plus a list container, and all three use the same binding.
        bindSection(planningUpdate.added, view.findViewById(R.id.dialog_planning_added), view.findViewById(R.id.dialog_planning_added_list));
        bindSection(planningUpdate.removed, view.findViewById(R.id.dialog_planning_removed), view.findViewById(R.id.dialog_planning_removed_list));
        bindSection(planningUpdate.moved, view.findViewById(R.id.dialog_planning_moved), view.findViewById(R.id.dialog_planning_moved_list));

        builder.setView(view);
        return builder.create();
    }

    /**
     * One row per class: its summary, then "EEEE d MMMM, HH:mm - HH:mm" and its locations.
     */
    private void bindSection(List<PlanningResponse> events, AppCompatTextView sectionTitle, LinearLayoutCompat sectionLayout) {
        // An empty list hides both the title and the container and adds no rows.
        if (events.isEmpty()) {
            sectionTitle.setVisibility(View.GONE);
            sectionLayout.setVisibility(View.GONE);
            return;
        }
        // Parses the same "yyyy-MM-dd HH:mm:ss Z" form that PlanningUpdater uses. For example, a
        // class from 09:00 to 11:30 reads "<weekday> <day> <month>, 09:00 - 11:30", with only the
        // time kept for the end.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE d MMMM, HH:mm", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (PlanningResponse event : events) {
            // The parent is passed only for layout params; the row is attached later by addView.
            View row = LayoutInflater.from(requireContext()).inflate(R.layout.row_planning_dialog, sectionLayout, false);
            ((AppCompatTextView) row.findViewById(R.id.planning_row_title)).setText(event.getSummary());
            String details;
            try {
                details = dayFormat.format(inputFormat.parse(event.getDtstart())) + " - " + timeFormat.format(inputFormat.parse(event.getDtend()));
            } catch (ParseException e) {
                // If the start or end fails to parse, the raw start text is shown with no end
                // time.
                details = event.getDtstart();
            }
            if (!event.getLocations().isEmpty()) {
                // Locations go on a second line joined by ", ". An empty list adds no line.
                details += "\n" + TextUtils.join(", ", event.getLocations());
            }
            ((AppCompatTextView) row.findViewById(R.id.planning_row_details)).setText(details);
            // Rows appear in the order of the list.
            sectionLayout.addView(row);
        }
    }
}

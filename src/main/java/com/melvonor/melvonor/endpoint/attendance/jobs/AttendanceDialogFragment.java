/*
 * Shows one attendance notification payload as a dialog with two sections: entries still to be
 * justified and entries already justified. newInstance stores the serialized
 * ObjectAttendanceResponse in the arguments, and onCreateDialog reads it back. onCreateDialog then
 * marks the notification and each to-be-justified entry as seen, and fills both sections through
 * bindSection. When the host is DialogActivity, the toolbar arrow, the back key and view
 * destruction all finish that activity.
 */
package com.melvonor.melvonor.endpoint.attendance.jobs;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.view.AttendanceEndpoint;
import com.melvonor.melvonor.notificationcenter.NotificationCenterActivity;
import com.melvonor.appschov2.essec.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AttendanceDialogFragment extends DialogFragment {

    private ObjectAttendanceResponse attendanceResponse;

    /**
     * The response travels as a Serializable argument under the same key that onCreateDialog
     * reads, so it is restored with the fragment's arguments when the fragment is recreated.
     */
    public static AttendanceDialogFragment newInstance(ObjectAttendanceResponse objectAttendanceResponse) {


        Bundle args = new Bundle();
        args.putSerializable("attendance_object", objectAttendanceResponse);
        AttendanceDialogFragment attendanceDialogFragment = new AttendanceDialogFragment();
        attendanceDialogFragment.setArguments(args);
        return attendanceDialogFragment;
    }

    /**
     * Clearing the dismiss message stops the dialog sending one on dismiss. When getActivity() is a
     * DialogActivity, that activity is finished here as well.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        else if (getActivity() instanceof DialogActivity) {
            getActivity().finish();
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance makes getRetainInstance() return true in onDestroyView, which is
        // the branch where the dialog's dismiss message is cleared.
        setRetainInstance(true);
        Toolbar mToolbar = (Toolbar) View.inflate(requireContext(), R.layout.dialog_toolbar, null);

        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorAppThemePrimary));
        icon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAppThemePrimary), PorterDuff.Mode.SRC_ATOP);
        mToolbar.setNavigationIcon(icon);
        // Inside a DialogActivity the back arrow finishes that activity; in any other host dismiss() is
        // called instead.
        mToolbar.setNavigationOnClickListener(view -> {
            if(getActivity() instanceof DialogActivity) {
                getActivity().finish();
            } else {
                dismiss();
            }
        });
        mToolbar.setTitle(getString(R.string.action_attendance));

        // The key listener consumes the back key only on its release and only inside
        // DialogActivity. Everywhere else it returns false, so the dialog's default key handling
        // still applies.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppTheme)
                .setCustomTitle(mToolbar)
                .setOnKeyListener((dialogInterface, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                            event.getAction() == KeyEvent.ACTION_UP) {
                        if (getActivity() instanceof DialogActivity) {
                            getActivity().finish();
                            return true;
                        }
                    }
                    return false;
                });

        attendanceResponse =
                (ObjectAttendanceResponse) getArguments().getSerializable("attendance_object");
        // The id stored on the payload is the notification-center key, and markSeenById uses it to
        // flag that entry as seen.
        int id = attendanceResponse.getId();
        NotificationCenterActivity.markSeenById(requireContext(), id);

        // Only to-be-justified entries are marked seen, each by its uid list. The badge is
        // refreshed once after the loop, and only when at least one entry was marked.
        if (!attendanceResponse.shortedToBeJustifiedByDateList.isEmpty()) {
            for (ObjectAttendanceResponse.ShortedAttendanceByDate shortedAttendanceByDate : attendanceResponse.shortedToBeJustifiedByDateList) {
                AttendanceEndpoint.markAsSeen(requireContext(), shortedAttendanceByDate.uid);
            }
            AttendanceEndpoint.refreshBadge(requireContext());
        }

        // The layout root is a NestedScrollView held through its FrameLayout supertype. The four
        // views below are the header and row container of each section.
        FrameLayout view = (NestedScrollView) View.inflate(requireContext(),
                R.layout.activity_attendance_dialog, null);

        AppCompatTextView toBeJustifiedText = view.findViewById(R.id.dialog_attendance_added);
        LinearLayoutCompat toBeJustified = view.findViewById(R.id.dialog_attendance_added_linear_layout);
        AppCompatTextView justifiedText = view.findViewById(R.id.dialog_attendance_updated);
        LinearLayoutCompat justified = view.findViewById(R.id.dialog_attendance_updated_linear_layout);
        attendanceResponse = (ObjectAttendanceResponse) getArguments().getSerializable("attendance_object");

        // Each call fills one section from its own list. The rule string selects which list and
        // which header strings are used.
        bindSection("rule_to_be_justified", toBeJustifiedText,toBeJustified);
        bindSection("rule_justified", justifiedText,justified);

        builder.setView(view);
        return builder.create();
    }

    /**
     * The header is plural when the list has two or more entries and singular otherwise: three
     * entries give attendances_to_be_justified, one gives attendance_to_be_justified. An empty
     * list hides both the header and the container instead of adding rows.
     */
    private void bindSection(String rule, AppCompatTextView sectionText, LinearLayoutCompat sectionLayout) {

        String attendanceToDisplay;
        List<ObjectAttendanceResponse.ShortedAttendanceByDate> shortedAttendanceByDateList;

        if (rule == "rule_to_be_justified") {
            shortedAttendanceByDateList = attendanceResponse.shortedToBeJustifiedByDateList;
            if (!attendanceResponse.shortedToBeJustifiedByDateList.isEmpty()) {
                if (shortedAttendanceByDateList.size() >= 2) {
                    attendanceToDisplay = getString(R.string.attendances_to_be_justified);
                } else {
                    attendanceToDisplay = getString(R.string.attendance_to_be_justified);
                }
            } else {
                attendanceToDisplay = getString(R.string.attendance_to_be_justified);
            }
        }else {
            shortedAttendanceByDateList = attendanceResponse.shortedJustifiedByDateList;
            if (!attendanceResponse.shortedJustifiedByDateList.isEmpty()) {
                if (shortedAttendanceByDateList.size() >= 2) {
                    attendanceToDisplay = getString(R.string.attendances_justified);
                } else {
                    attendanceToDisplay = getString(R.string.attendance_justified);
                }
            } else {
                attendanceToDisplay = getString(R.string.attendance_justified);
            }
        }

        // Hide the section when there is nothing to display
        if (!shortedAttendanceByDateList.isEmpty()) {
            sectionText.setText(attendanceToDisplay);
            // Each ShortedAttendanceByDate built by ObjectAttendanceResponse holds one value per
            // list, so the inner loop normally adds one row per entry. It indexes start, end and
            // details by the title index, so those lists must be at least as long as title.
            for (int i = 0; i < shortedAttendanceByDateList.size(); i++) {

                // Start and end are each shown as full weekday, day, month name and year in the
                // default locale, followed by the at string and a 24-hour time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
                SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());

                for (int j = 0; j < shortedAttendanceByDateList.get(i).title.size(); j++) {
                    // Inflating with the container as parent but without attaching gives the row
                    // the container's layout params; addView below then attaches it.
                    View row = LayoutInflater.from(requireContext()).inflate(R.layout.row_attendance_dialog, sectionLayout, false);

                    AppCompatTextView titleAttendance = row.findViewById(R.id.title_attendance);
                    titleAttendance.setText(shortedAttendanceByDateList.get(i).title.get(j));

                    AppCompatTextView start = row.findViewById(R.id.start_text);
                    start.setText(simpleDateFormat.format(shortedAttendanceByDateList.get(i).start.get(j)) + " " + getString(R.string.at) + " " + formatTime.format(shortedAttendanceByDateList.get(i).start.get(j)));

                    AppCompatTextView end = row.findViewById(R.id.end_text);
                    end.setText(simpleDateFormat.format(shortedAttendanceByDateList.get(i).end.get(j)) + " " + getString(R.string.at) + " " + formatTime.format(shortedAttendanceByDateList.get(i).end.get(j)));

                    TextView details =  row.findViewById(R.id.details_text);

                    // An empty details string hides the whole details row rather than leaving a
                    // blank label.
                    if (!shortedAttendanceByDateList.get(i).details.get(j).isEmpty()) {
                        details.setText(shortedAttendanceByDateList.get(i).details.get(j));
                    }else {
                        LinearLayoutCompat detailsRow = row.findViewById(R.id.details_row);
                        detailsRow.setVisibility(View.GONE);
                    }

                    sectionLayout.addView(row);
                }
            }
        } else {
            sectionText.setVisibility(View.GONE);
            sectionLayout.setVisibility(View.GONE);
        }
    }
}

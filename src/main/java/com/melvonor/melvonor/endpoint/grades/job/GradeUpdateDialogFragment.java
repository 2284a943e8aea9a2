/*
 * Shows a dialog that sums up grade changes: newly added years and modules, and grade entries that
 * were added or updated, all read from an ObjectGradeUpdate passed in through newInstance's
 * argument bundle. onCreateDialog inflates one scrolling layout and fills each of its four
 * sections, hiding a section's title and body when its list is empty. It then wraps the layout in
 * an AlertDialog whose custom title is a tinted toolbar. When the host is a DialogActivity, the
 * toolbar arrow, the back key and a non-retained view teardown all finish that activity.
 */
package com.melvonor.melvonor.endpoint.grades.job;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.endpoint.grades.parser.GradeSubjects;
import com.melvonor.melvonor.utils.ExpandableHeightGridView;
import com.melvonor.melvonor.utils.ExpandCollapseUtils;
import com.melvonor.appschov2.essec.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GradeUpdateDialogFragment extends DialogFragment {

    /**
     * Display format: a locale-dependent medium date with no time part, applied to dates parsed by
     * dateTimeFormat.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * Parses each grade's stored date string, which must match this pattern including the zone
     * offset; a string that doesn't match makes that row hide its date.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());

    /**
     * The key "grades_object" must match the one read in onCreateDialog, and the object must be
     * non-null since its lists are dereferenced there.
     */
    public static GradeUpdateDialogFragment newInstance(ObjectGradeUpdate object) {
        Bundle arg = new Bundle();
        arg.putSerializable("grades_object", object);
        GradeUpdateDialogFragment sampleDialog = new GradeUpdateDialogFragment();
        sampleDialog.setArguments(arg);
        return sampleDialog;
    }

    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();

        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        } else {
            if (getActivity() instanceof DialogActivity)
                getActivity().finish();
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before anything else so that onDestroyView later sees the retained state and takes
        // its first branch.
        setRetainInstance(true);

        Toolbar toolbar = (Toolbar) View.inflate(requireContext(), R.layout.dialog_toolbar, null);

        // The arrow icon gets the same theme color as the title text through SRC_ATOP, which
        // replaces its own colors while keeping its shape.
        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.colorAppThemePrimary));
        icon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorAppThemePrimary), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(icon);
        // In a DialogActivity host the whole activity is finished; in any other host dismiss() is
        // called instead.
        toolbar.setNavigationOnClickListener(l -> {
            if (getActivity() instanceof DialogActivity)
                getActivity().finish();
            else
                dismiss();
        });

        toolbar.setTitle(getString(R.string.section_grades));

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(requireContext(), R.style.AppTheme)
                        .setCustomTitle(toolbar)
                        .setOnKeyListener((dialog, keyCode, event) -> {
                            // Only the release of the back key is handled, and only in a
                            // DialogActivity host, where returning true consumes it. Returning
                            // false everywhere else leaves the dialog's normal back handling in
                            // place.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                if (getActivity() instanceof DialogActivity) {
                                    getActivity().finish();
                                    return true;
                                }
                            }
                            return false;
                        });

        // The layout's root must be a NestedScrollView or this cast fails; every section view
        // below is looked up inside it.
        NestedScrollView nestedScrollView = (NestedScrollView) View.inflate(requireContext(), R.layout.activity_grade_dialog, null);
        TextView yearTitle = nestedScrollView.findViewById(R.id.dialog_year_grade);
        ExpandableHeightGridView gridYear = nestedScrollView.findViewById(R.id.dialog_year_grade_grid);
        gridYear.setExpanded(true);
        gridYear.setEnabled(false);
        TextView moduleTitle = nestedScrollView.findViewById(R.id.dialog_module_grade);
        ExpandableHeightGridView gridModule = nestedScrollView.findViewById(R.id.dialog_module_grade_grid);
        gridModule.setExpanded(true);
        gridModule.setEnabled(false);
        TextView noteAddedTitle = nestedScrollView.findViewById(R.id.dialog_note_added_grade);
        LinearLayoutCompat linearLayoutCompatAdded = nestedScrollView.findViewById(R.id.list_grades_added);
        TextView noteUpdatedTitle = nestedScrollView.findViewById(R.id.title_dialog_grade_update);
        LinearLayoutCompat linearLayoutCompatModified = nestedScrollView.findViewById(R.id.list_grades_updated);

        // getArguments() is non-null only when the fragment was built through newInstance, and all
        // four lists must be non-null because isEmpty is called on each.
        ObjectGradeUpdate objectGradeUpdate = (ObjectGradeUpdate) getArguments().getSerializable("grades_object");
        List<String> yearAdded = objectGradeUpdate.yearAdded;
        if (!yearAdded.isEmpty()) {
            // The title wording follows the count: one year picks new_year_added, two or more pick
            // new_years_added.
            yearTitle.setText(yearAdded.size() > 1 ? getString(R.string.new_years_added) : getString(R.string.new_year_added));
            gridYear.setAdapter(new StringListAdapter(yearAdded));

        } else {
            yearTitle.setVisibility(View.GONE);
            gridYear.setVisibility(View.GONE);
        }


        List<String> modulesAdded = objectGradeUpdate.moduleAdded;
        if (!modulesAdded.isEmpty()) {
            moduleTitle.setText(modulesAdded.size() > 1 ? getString(R.string.new_modules_added) : getString(R.string.new_module_added));
            gridModule.setAdapter(new StringListAdapter(modulesAdded));
        } else {
            moduleTitle.setVisibility(View.GONE);
            gridModule.setVisibility(View.GONE);
        }

        List<GradeSubjects> gradeAdded = objectGradeUpdate.contentAdded;
        if (!gradeAdded.isEmpty()) {
            noteAddedTitle.setText(gradeAdded.size() > 1 ? getString(R.string.new_grades_added) : getString(R.string.new_grade_added));
            // Each entry inflates its own row and fills in its title, date and mark, then adds the
            // row to the added list in list order.
            for (int i = 0; i < gradeAdded.size(); i++) {
                View row = LayoutInflater.from(requireContext()).inflate(R.layout.row_detail_dialog_grades, linearLayoutCompatModified, false);
                ((AppCompatTextView) row.findViewById(R.id.title_grade_item)).setText(gradeAdded.get(i).getTitle());
                String date = gradeAdded.get(i).getDate();
                try {
                    // Only ParseException is caught, so a date in another format just hides this
                    // row's date view.
                    Date parseDate = dateTimeFormat.parse(date);

                    ((AppCompatTextView) row.findViewById(R.id.date_grade_item)).setText(dateFormat.format(parseDate));
                } catch (ParseException e) {
                    row.findViewById(R.id.date_grade_item).setVisibility(View.GONE);
                }
                ((AppCompatTextView) row.findViewById(R.id.grade_grade_item)).setText(gradeAdded.get(i).getMark());
                AppCompatImageView imageItem = row.findViewById(R.id.background_grade_item);
                TypedValue typedValue = new TypedValue();
                // resolveAttribute with resolveRefs set to true yields the theme's primary color
                // in data, and MULTIPLY tints the row background with it.
                requireContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                imageItem.setColorFilter(typedValue.data, PorterDuff.Mode.MULTIPLY);
                linearLayoutCompatAdded.addView(row);

            }
            if (!gradeAdded.isEmpty()) {
                // The expand runs only after every row has been added.
                ExpandCollapseUtils.expand(linearLayoutCompatAdded);
            }
        } else {
            noteAddedTitle.setVisibility(View.GONE);
            linearLayoutCompatAdded.setVisibility(View.GONE);
        }

        // Mirrors the added-grades section with its own title strings and container: one row per
        // updated entry, and the section is hidden when the list is empty.
        List<GradeSubjects> gradeUpdated = objectGradeUpdate.contentUpdated;
        if (!gradeUpdated.isEmpty()) {
            noteUpdatedTitle.setText(gradeUpdated.size() > 1 ? getString(R.string.grades_updated) : getString(R.string.grade_updated));
            for (int i = 0; i < gradeUpdated.size(); i++) {
                View row = LayoutInflater.from(requireContext()).inflate(R.layout.row_detail_dialog_grades, linearLayoutCompatModified, false);
                ((AppCompatTextView) row.findViewById(R.id.title_grade_item)).setText(gradeUpdated.get(i).getTitle());
                String date = gradeUpdated.get(i).getDate();
                try {
                    Date parseDate = dateTimeFormat.parse(date);
                    ((AppCompatTextView) row.findViewById(R.id.date_grade_item)).setText(dateFormat.format(parseDate));
                } catch (ParseException e) {
                    row.findViewById(R.id.date_grade_item).setVisibility(View.GONE);
                }
                ((AppCompatTextView) row.findViewById(R.id.grade_grade_item)).setText(gradeUpdated.get(i).getMark());
                AppCompatImageView imageItem = row.findViewById(R.id.background_grade_item);
                TypedValue typedValue = new TypedValue();
                requireContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                imageItem.setColorFilter(typedValue.data, PorterDuff.Mode.MULTIPLY);
                linearLayoutCompatModified.addView(row);
            }
            if (!gradeUpdated.isEmpty()) {
                ExpandCollapseUtils.expand(linearLayoutCompatModified);
            }
        } else {
            noteUpdatedTitle.setVisibility(View.GONE);
            linearLayoutCompatModified.setVisibility(View.GONE);
        }

        // The scroll view becomes the dialog body only after all sections are filled or hidden.
        builder.setView(nestedScrollView);

        return builder.create();
    }


    /**
     * Shows each string as one centered, single-line text ellipsized at the end; getView builds a
     * new text view on every call instead of reusing convertView.
     */
    private class StringListAdapter extends BaseAdapter {

        private final List<String> items;

        public StringListAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the string's hashCode, so equal strings in the list get the same id.
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppCompatTextView view = new AppCompatTextView(requireContext());
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setText(items.get(position));
            view.setMaxLines(1);
            view.setEllipsize(TextUtils.TruncateAt.END);
            return view;
        }
    }
}

/*
 * Lists grade modules in a RecyclerView, either as expandable module rows or, when mode is
 * non-zero, as failure rows showing failureText. mode drives the view type, the holder created,
 * the binding and the item count together. The context captured in onCreateViewHolder is what
 * onBindViewHolder uses to inflate subject rows and load drawables, so it relies on a holder
 * having been created first. Each bind rebuilds the module's subject rows from scratch.
 */
package com.melvonor.melvonor.endpoint.grades.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.grades.parser.GradeModules;
import com.melvonor.melvonor.utils.DimensionUtils;
import com.melvonor.melvonor.utils.offline.InternetTextViewHolder;
import com.melvonor.appschov2.essec.R;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter listing the grade modules with their subjects
 */
public class GradesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<GradeModules> modules;
    private final DateFormat dateFormater =
        DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    /**
     * Overwritten with the inflated view's context each time a holder is created.
     */
    private Context context;
    // 0 = normal mode
    // any other value = failure row showing failureText
    private Integer mode = 0;
    private String failureText;

    public GradesAdapter(List<GradeModules> modules) {
        this.modules = modules;
    }

    /**
     * Use this to communicate with the adapter the mode
     * @param modules
     * @param mode
     * @param failureText
     */
    public GradesAdapter(List<GradeModules> modules, Integer mode, String failureText) {
        this.modules = modules;
        this.mode = mode;
        this.failureText = failureText;
    }

    /**
     * We use this to choose the view holder
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the adapter never mixes module rows and failure
        // rows.
        if(mode == 0) {
            return DimensionUtils.VIEW_TYPE_ITEM;
        } else {
            return DimensionUtils.VIEW_TYPE_FAILURE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // In mode 0 only VIEW_TYPE_TITLE selects the title layout; any other type gets a module
        // row.
        if(mode == 0) {
            if(viewType == DimensionUtils.VIEW_TYPE_TITLE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grades_title, parent, false);
                context = v.getContext();
                return new GradeTitleViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grades_item, parent, false);
                context = v.getContext();
                return new GradeViewHolder(v);
            }
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_failure, parent, false);
            context = v.getContext();
            return new InternetTextViewHolder(v);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == DimensionUtils.VIEW_TYPE_ITEM) {

            final int pos = holder.getAdapterPosition();

            final GradeViewHolder gradeHolder = (GradeViewHolder) holder;

            final GradeModules gradeModule = modules.get(pos);

            gradeHolder.getTitleView().setText(gradeModule.getNameModule());
            // GradeViewHolder.onClick reads this tag to decide whether the list can expand.
            gradeHolder.getBottomLayout().setTag(gradeModule.getSubjectses());

            // An empty module shows only its title; a click still reaches onClick, which keeps it
            // collapsed.
            if(gradeModule.getSubjectses().isEmpty()) {
                gradeHolder.getIconView().setVisibility(View.GONE);
                gradeHolder.getListView().setVisibility(View.GONE);
            } else {
                // A recycled holder may come from an empty module, which hid both.
                gradeHolder.getIconView().setVisibility(View.VISIBLE);
                gradeHolder.getListView().setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later this is the state-based drawable that updateIcon
                    // switches with setImageState. Below that, it is a static vector that
                    // updateIcon replaces outright.
                    gradeHolder.getIconView().setImageDrawable(VectorDrawableCompat.create(context.getResources(),R.drawable.ic_grades_expand_collapse, context.getTheme()));
                } else {
                    gradeHolder.getIconView().setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_vd_grades_expandcollapse_collapsed, context.getTheme()));
                }

                gradeHolder.getListView().removeAllViews();
                // After removeAllViews the child count is 0, and this branch only runs for a
                // non-empty module, so the test always passes: e.g. 3 subjects gives 0 != 3 and
                // three rows are inflated.
                if (gradeHolder.getListView().getChildCount() != gradeModule.getSubjectses().size()) {

                    for (int i = 0; i < gradeModule.getSubjectses().size(); i++) {
                        // Inflating against the list without attaching gives the row the list's
                        // layout params; addView below attaches it.
                        View v = LayoutInflater.from(context).inflate(R.layout.row_detail_grades, gradeHolder.getListView(), false);

                        AppCompatImageView backgroundGradeItem = v.findViewById(R.id.background_grade_item);
                        // Color the background based on theme
                        TypedValue value = new TypedValue();
                        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);

                        // value.data holds the resolved colorPrimary, and MULTIPLY tints the
                        // background image with it for each row.
                        backgroundGradeItem.setColorFilter(value.data, PorterDuff.Mode.MULTIPLY);

                        AppCompatTextView title = v.findViewById(R.id.title_grade_item);
                        title.setText(gradeModule.getSubjectses().get(i).getTitle());

                        v.findViewById(R.id.date_grade_item).setVisibility(View.GONE);

                        AppCompatTextView grade = v.findViewById(R.id.grade_grade_item);
                        grade.setText(gradeModule.getSubjectses().get(i).getMark());

                        TextView commentView = v.findViewById(R.id.comment_grade_item);
                        // Rows are freshly inflated on each bind, so a hidden comment never needs
                        // to be made visible again.
                        if (gradeModule.getSubjectses().get(i).getComment().isEmpty()) {
                            commentView.setVisibility(View.GONE);
                        } else {
                            commentView.setText(gradeModule.getSubjectses().get(i).getComment());

                        }

                        gradeHolder.getListView().addView(v);

                    }
                }

                // Puts the icon in the expanded state to match the list just made visible.
                GradeViewHolder.updateIcon(context, gradeHolder.getIconView(), true);
            }
        } else {
            InternetTextViewHolder errorHolder = (InternetTextViewHolder) holder;
            // Every failure row shows the same text, whatever its position.
            errorHolder.getInternetText().setText(failureText);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(mode == 0) {
            count = modules.size();
        } else {
            // Failure mode shows one row more than there are modules, e.g. an empty list gives one
            // failure row and 2 modules give 3, all with the same text.
            count = modules.size() +1;
        }
        return count;
    }
}

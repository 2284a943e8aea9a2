/*
 * Holds one expandable grade module row, where a click on its top or bottom area opens or shuts
 * the subject list and switches the arrow icon. GradesAdapter fills the title and list and stores
 * the module's subject list as the bottom layout's tag. onClick reads that tag, so a row must be
 * bound before it is clicked. updateIcon is static so the adapter can also set the icon while
 * binding.
 */
package com.melvonor.melvonor.endpoint.grades.view;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.grades.parser.GradeSubjects;
import com.melvonor.melvonor.utils.ExpandCollapseUtils;
import com.melvonor.appschov2.essec.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.List;

public class GradeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final AppCompatTextView titleView;
    private final LinearLayoutCompat listView;
    private final LinearLayoutCompat bottomLayout;
    private final LinearLayoutCompat topLayout;
    private final AppCompatImageView iconView;

    /**
     * Starts true, matching the adapter, which binds each module with its list visible and the
     * icon in the expanded state.
     */
    private boolean expanded = true;



    GradeViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.grades_semester_title);
        listView = itemView.findViewById(R.id.list_grades);
        bottomLayout = itemView.findViewById(R.id.linearLayoutCompatBottom);
        topLayout = itemView.findViewById(R.id.linearLayoutCompatTop);

        iconView = itemView.findViewById(R.id.icon_list);

        topLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        titleView.setTag(expanded);
    }

    /**
     * On API 24 and later, the icon's current drawable is switched by state: expanded clears
     * state_checked and collapsed sets it. Below that, the drawable is replaced, with expanded
     * loading the resource named _collapsed and collapsed the one named _expanded. A
     * NullPointerException here, such as from a null view, is swallowed and leaves the icon as it
     * was.
     */
    public static void updateIcon(Context context, AppCompatImageView iconView, boolean expanded){
        try {
            if (expanded) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    iconView.setImageState(new int[]{-android.R.attr.state_checked}, true);
                } else {
                    iconView.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_vd_grades_expandcollapse_collapsed, context.getTheme()));
                }

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    iconView.setImageState(new int[]{android.R.attr.state_checked}, true);
                } else {
                    iconView.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_vd_grades_expandcollapse_expanded, context.getTheme()));
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    public AppCompatImageView getIconView() {
        return iconView;
    }

    public LinearLayoutCompat getBottomLayout() {
        return bottomLayout;
    }

    public LinearLayoutCompat getListView() {
        return listView;
    }


    public AppCompatTextView getTitleView() {
        return titleView;
    }



    @Override
    public void onClick(View v) {
        // The subject list that GradesAdapter put on the bottom layout when binding this row.
        @SuppressWarnings("unchecked")
        List<GradeSubjects> list = (List<GradeSubjects>) bottomLayout.getTag();

        if (!expanded) {

            // Expanding needs at least one subject: an empty list stays collapsed with expanded
            // false, though the icon is still refreshed below. Collapsing always runs.
            if (!list.isEmpty()) {
                ExpandCollapseUtils.expand(listView);
                expanded = true;
            }

        } else {
            ExpandCollapseUtils.collapse(listView);
            expanded = false;
        }
        updateIcon(v.getContext(), iconView, expanded);
        // After a click the title's tag holds its text instead of the Boolean set in the
        // constructor.
        titleView.setTag(titleView.getText());
    }
}

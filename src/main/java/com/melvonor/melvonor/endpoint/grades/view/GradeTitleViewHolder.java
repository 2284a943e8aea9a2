/*
 * View holder for a grades title row, created by GradesAdapter from the row_grades_title layout
 * for the title view type.
 */
package com.melvonor.melvonor.endpoint.grades.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

public class GradeTitleViewHolder extends RecyclerView.ViewHolder{


    public GradeTitleViewHolder(View v) {
        super(v);
        AppCompatTextView title = v.findViewById(R.id.title_grades);
    }
}

package com.melvonor.melvonor.endpoint.grades.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvonor.melvonor.DashboardAdapter;
import com.melvonor.melvonor.endpoint.grades.parser.GradeYear;
import com.melvonor.melvonor.endpoint.gradeview.GradesFragment;

import java.io.Serializable;
import java.util.List;

/**
 * The grades pager adapter holds the list of grades fragments
 */
public class GradesPagerAdapter extends DashboardAdapter {

    private int count;
    private List<GradeYear> years;
    // The last fragment created by getItem
    private Fragment currentFragment;



    public GradesPagerAdapter(FragmentManager fm, int count, List<GradeYear> years) {
        super(fm);
        this.count = count;
        this.years = years;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Get the list of grades to send to the correct fragment
        Bundle data = new Bundle();
        // With no years, the empty list itself is sent so the fragment still gets content.
        // Otherwise position must be below years.size().
        if(years.isEmpty()) {
            // The list passed here must be a Serializable implementation, or this cast throws.
            data.putSerializable("content", (Serializable) years);
        } else {
            data.putSerializable("content", (Serializable) years.get(position).getModules());

        }
        currentFragment = GradesFragment.newInstance(data);
        return currentFragment;
    }

    /**
     * The year name; the base class titles pages by endpoints, which this adapter has none of.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return years.isEmpty() ? null : years.get(position).getName();
    }

    @Override
    public Fragment getCurrentItem(int position) {
        // Before the first getItem call, an empty placeholder fragment is returned instead of
        // null.
        return currentFragment == null ? new Fragment() : currentFragment;
    }
}

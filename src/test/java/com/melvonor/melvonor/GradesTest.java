package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.melvonor.appschov2.essec.R;
import com.melvonor.melvonor.endpoint.grades.view.GradesPagerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    @Rule
    public StandIn standIn = new StandIn();

    private PrivateActivity openGrades() {
        Intent next = StandIn.login("alice", "alice-pass");
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, next).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_grades, 0);
        ViewPager pager = activity.findViewById(R.id.container);
        StandIn.await(() -> pager.getAdapter() instanceof GradesPagerAdapter
                && ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount() > 0);
        return activity;
    }

    @Test
    public void explore() {
        PrivateActivity activity = openGrades();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("TAB " + tabs.getTabAt(i).getText() + " sel=" + tabs.getTabAt(i).isSelected());
        ViewPager pager = activity.findViewById(R.id.container);
        System.out.println("PAGER item " + pager.getCurrentItem() + " count " + pager.getAdapter().getCount() + " children " + pager.getChildCount());
        dump(activity.findViewById(R.id.container), "");
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " h=" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}

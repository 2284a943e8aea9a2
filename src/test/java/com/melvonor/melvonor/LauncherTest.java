/*
 * Checks that the launcher activity, started without a login, shows the public drawer items and
 * hides the grades item.
 */
package com.melvonor.melvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.appschov2.essec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsWithThePublicDrawer() {
        // Building MainActivity with no intent extras gives the screen a user sees before logging
        // in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_plan).isVisible());
        assertTrue(menu.findItem(R.id.nav_contact).isVisible());
        assertTrue(menu.findItem(R.id.nav_youtube).isVisible());
        assertEquals(false, menu.findItem(R.id.nav_grades).isVisible());
    }
}

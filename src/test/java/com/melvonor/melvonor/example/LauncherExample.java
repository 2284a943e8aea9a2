/*
 * Drives the launcher under Robolectric with native graphics and reports what it shows. main runs
 * the start test through JUnit, prints each failure's trace and exits with 0 on success or 1
 * otherwise. start builds MainActivity; if that activity launched another one with an explicit
 * component, it builds that one from the same intent instead. It then lets the main looper run,
 * opens a drawer if one is found, prints the visible texts and visible drawer items, and renders
 * the decor view into target/screen.png.
 */
package com.melvonor.melvonor.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melvonor.melvonor.MainActivity;
import com.melvonor.melvonor.StandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the start: creates the app (its Config application), launches the launcher,
 * follows the activity it opens, opens the drawer, prints what the screen shows and saves a PNG
 * of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    public static void main(String[] args) {
        // The host is a device: Retrofit then hands its callbacks to the main thread, as on Android.
        System.setProperty("java.vm.name", "Dalvik");
        Result result = JUnitCore.runClasses(LauncherExample.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so an activity it starts
        // during those steps is recorded on its shadow.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only an intent that names a component class can be rebuilt here; an implicit intent
        // leaves the first activity as the screen.
        if (next != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs tasks posted to the main thread so that layout and callbacks land before the view
        // tree is read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        DrawerLayout drawer = StandIn.find(root, DrawerLayout.class);
        if (drawer != null) {
            // Passing false opens the drawer without animation, and the idle that follows flushes
            // the resulting layout.
            drawer.openDrawer(GravityCompat.START, false);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
        NavigationView navigation = StandIn.find(root, NavigationView.class);
        if (navigation != null) {
            Menu menu = navigation.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    System.out.println("  drawer item: " + menu.getItem(i).getTitle());
                }
            }
        }
        // createBitmap throws when the width or height is zero, so this needs the decor view to
        // have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // target/ must already exist under the working directory, because FileOutputStream does
        // not create parent folders. PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
     * its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text prints as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

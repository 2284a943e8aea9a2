package com.melvonor.melvonor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvonor.appschov2.essec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void explore() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        if (System.getenv("NOPIC") != null) java.nio.file.Files.delete(standIn.data.resolve("pictures/alice.png"));
        Intent next = StandIn.login("alice", "alice-pass");
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class, next).setup().get();
        for (int i = 0; i < 40; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        print(activity.getWindow().getDecorView(), "");
        System.out.println("TITLE " + activity.getSupportActionBar().getTitle());
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < rv.getChildCount(); i++) System.out.println("ROW top " + rv.getChildAt(i).getTop() + " h " + rv.getChildAt(i).getHeight());
        System.out.println("RV " + rv.getWidth() + "x" + rv.getHeight() + " decos " + rv.getItemDecorationCount());
        Rec c = new Rec(android.graphics.Bitmap.createBitmap(Math.max(1, rv.getWidth()), Math.max(1, rv.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        rv.draw(c);
        System.out.println("DRAWN " + c.texts);
        rv.scrollBy(0, 60);
        c = new Rec(android.graphics.Bitmap.createBitmap(Math.max(1, rv.getWidth()), Math.max(1, rv.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        rv.draw(c);
        for (int i = 0; i < rv.getChildCount(); i++) System.out.println("ROW top " + rv.getChildAt(i).getTop() + " h " + rv.getChildAt(i).getHeight());
        System.out.println("DRAWN " + c.texts);
        android.widget.ImageView pic = activity.findViewById(R.id.picture_header);
        System.out.println("REQ " + new com.bumptech.glide.request.target.DrawableImageViewTarget(pic).getRequest() + " complete=" + new com.bumptech.glide.request.target.DrawableImageViewTarget(pic).getRequest().isComplete());
        System.out.println("PIC " + pic.getDrawable() + " " + (pic.getDrawable() == null ? "" : pic.getDrawable().getIntrinsicWidth()));
        if (pic.getDrawable() instanceof android.graphics.drawable.TransitionDrawable) { android.graphics.drawable.TransitionDrawable t = (android.graphics.drawable.TransitionDrawable) pic.getDrawable(); for (int i = 0; i < t.getNumberOfLayers(); i++) System.out.println("PIC layer " + t.getDrawable(i) + " " + t.getDrawable(i).getIntrinsicWidth() + (t.getDrawable(i) instanceof android.graphics.drawable.BitmapDrawable ? " " + Integer.toHexString(((android.graphics.drawable.BitmapDrawable) t.getDrawable(i)).getBitmap().getPixel(32, 32)) : "")); }
        ShadowLooper.idleMainLooper(10100, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        System.out.println("TITLE " + activity.getSupportActionBar().getTitle());
    }

    static class Rec extends android.graphics.Canvas {
        final java.util.List<String> texts = new java.util.ArrayList<>();
        final java.util.ArrayDeque<Float> stack = new java.util.ArrayDeque<>();
        float dy;
        Rec(android.graphics.Bitmap b) { super(b); }
        @Override public int save() { stack.push(dy); return super.save(); }
        @Override public void restore() { dy = stack.isEmpty() ? 0 : stack.pop(); super.restore(); }
        @Override public void restoreToCount(int n) { while (stack.size() >= n && !stack.isEmpty()) dy = stack.pop(); super.restoreToCount(n); }
        @Override public void translate(float x, float y) { dy += y; super.translate(x, y); }
        @Override public void drawText(char[] t, int i, int n, float x, float y, android.graphics.Paint p) { texts.add("c:" + new String(t, i, n) + "@" + dy); }
        @Override public void drawText(String t, float x, float y, android.graphics.Paint p) { texts.add("s:" + t + "@" + dy); }
        @Override public void drawText(String t, int i, int e, float x, float y, android.graphics.Paint p) { texts.add("si:" + t.substring(i, e) + "@" + dy); }
        @Override public void drawText(CharSequence t, int i, int e, float x, float y, android.graphics.Paint p) { texts.add("cs:" + t.subSequence(i, e) + "@" + dy); }
        @Override public void drawTextRun(char[] t, int i, int n, int ci, int cn, float x, float y, boolean r, android.graphics.Paint p) { texts.add("rc:" + new String(t, i, n) + "@" + dy); }
        @Override public void drawTextRun(CharSequence t, int i, int e, int ci, int ce, float x, float y, boolean r, android.graphics.Paint p) { texts.add("rs:" + t.subSequence(i, e) + "@" + dy); }
    }

    static void print(View view, String ind) {
        if (view.getVisibility() != View.VISIBLE) return;
        String s = view.getClass().getSimpleName() + (view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "");
        if (view instanceof TextView) s += " '" + ((TextView) view).getText() + "'";
        if (view instanceof ViewPager) s += " item=" + ((ViewPager) view).getCurrentItem();
        System.out.println(ind + s);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), ind + " ");
        }
    }
}

package com.melvonor.melvonor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.melvonor.appschov2.essec.R;

import java.io.File;
import java.util.Locale;

/**
 * Shared list modes, row view types and small view helpers.
 */
public final class DimensionUtils {

    // List modes given to the adapters; 0 is the plain list.
    // Every row is the message card (empty list).
    public static final Integer STATE_EMPTY = 1;
    public static final Integer VIEW_MODE_EMPTY = STATE_EMPTY;
    public static final Integer VIEW_TYPE_EMPTY = STATE_EMPTY;
    public static final Integer ALT_STYLE = STATE_EMPTY;
    public static final Integer OFFSET_UPDATE = STATE_EMPTY;
    public static final Integer emptyIcon = STATE_EMPTY;
    // Error: every row is the failure card (QuickAccessAdapter shows it as a header on row 0).
    public static final Integer STATE_ERROR = 2;
    public static final Integer STATE_MESSAGE = STATE_ERROR;
    public static final Integer VIEW_MODE_ERROR = STATE_ERROR;
    public static final Integer OFFSET_UPDATE_ALT = STATE_ERROR;
    // Offline: row 0 is the "last update" card, the items follow.
    public static final Integer STATE_OFFLINE = 3;
    public static final Integer VIEW_MODE_OFFLINE = STATE_OFFLINE;
    public static final Integer VIEW_MODE_LIST = STATE_OFFLINE;
    public static final Integer VIEW_TYPE_HEADER = STATE_OFFLINE;
    public static final Integer DEFAULT_STYLE = STATE_OFFLINE;
    public static final Integer OFFSET_FAILURE = STATE_OFFLINE;
    public static final Integer STATE_LOADING = 4;

    // Row view types.
    public static final Integer VIEW_TYPE_ITEM = 10;
    public static final Integer VIEW_TYPE_MESSAGE = 11;
    public static final Integer VIEW_TYPE_FAILURE = 12;
    public static final Integer VIEW_TYPE_ERROR = 13;
    public static final Integer VIEW_TYPE_OFFLINE = 14;
    public static final Integer VIEW_TYPE_LAST_UPDATE = 15;
    public static final Integer VIEW_TYPE_JOB = 16;
    public static final Integer VIEW_TYPE_TITLE = 17;
    public static final Integer TYPE_ITEM = 20;
    public static final Integer TYPE_UPDATE = 21;
    public static final Integer TYPE_FAILURE = 22;
    public static final Integer TYPE_DATA = 23;
    public static final Integer RESPONSE_NULL = 24;
    // The view type of a first row that is an item (a plain list, as ComingUpSection checks).
    public static final Integer LIST_STYLE = TYPE_ITEM;

    private DimensionUtils() {
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * The resource id (e.g. a color resource) a theme attribute points to.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * The height of the action bar in pixels.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The fragment of the activity that is visible now, or null.
     */
    public static Fragment getCurrentFragment(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Snackbar showSnackbar(View view, CharSequence text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackbar(View view, int textRes) {
        return showSnackbar(view, view.getContext().getText(textRes));
    }

    /**
     * Tells that there is nothing to show (no grades) in a snackbar over the given view.
     */
    public static void showMessage(View view) {
        showSnackbar(view, R.string.no_grades);
    }

    /**
     * Nothing to prepare: the fragment is used as it is.
     */
    public static void prepareFragment(Fragment fragment) {
    }

    public static boolean isSectionEnabled(Context context, String section) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(section, true);
    }

    public static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Server text may carry HTML entities or tags: gives the text as shown.
     */
    public static CharSequence fromHtml(Context context, String text) {
        return Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Sets the three texts, with each match of the filter drawn in the accent color.
     */
    public static void highlightFields(Context context, TextView first, TextView second, TextView third,
                                       String filter, String firstText, String secondText, String thirdText) {
        int color = ContextCompat.getColor(context, getThemeColor(context, R.attr.colorAccent));
        first.setText(highlight(firstText, filter, color));
        second.setText(highlight(secondText, filter, color));
        third.setText(highlight(thirdText, filter, color));
    }

    private static CharSequence highlight(String text, String filter, int color) {
        SpannableString spannable = new SpannableString(text);
        if (filter == null || filter.isEmpty()) {
            return spannable;
        }
        String lower = text.toLowerCase(Locale.getDefault());
        String query = filter.toLowerCase(Locale.getDefault());
        if (lower.length() != text.length()) {
            return spannable;
        }
        for (int i = lower.indexOf(query); i >= 0; i = lower.indexOf(query, i + query.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence formatDescription(Context context, String description) {
        return Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
    }

    public static CharSequence linkifyText(String text, int linkifyMask) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, linkifyMask);
        return spannable;
    }

    /**
     * A color as "#RRGGBB" (the "#" is added when missing), or "" when there is none.
     */
    public static String normalizeColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return "";
        }
        color = color.trim();
        return color.startsWith("#") ? color : "#" + color;
    }

    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}

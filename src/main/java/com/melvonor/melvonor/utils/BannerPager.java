package com.melvonor.melvonor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A banner pager that moves to the next page by itself: the first move comes {@code duration} ms
 * after a page was set, the following ones every {@code interval} ms, until {@link #release()}.
 */
public class BannerPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration = 5000;
    private long interval = 5000L;
    private boolean released;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Replaces the countdown that a page listener calling setCurrentPage has just started.
            handler.removeCallbacks(this);
            if (!released) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public BannerPager(Context context) {
        super(context);
    }

    /** Time in ms a page set by the user or the code stays before the first automatic move. */
    public void setDuration(int duration) {
        this.duration = duration;
        restart();
    }

    /** Time in ms between two automatic moves. */
    public void setInterval(long interval) {
        this.interval = interval;
        restart();
    }

    /**
     * Shows the page and starts the countdown again from it, so a page swiped to by hand stays its
     * full duration.
     */
    public void setCurrentPage(int item, boolean smoothScroll) {
        if (item != getCurrentItem()) {
            setCurrentItem(item, smoothScroll);
        }
        restart();
    }

    /** Stops the automatic moves for good (the pager is being removed). */
    public void release() {
        released = true;
        handler.removeCallbacks(advance);
    }

    private void restart() {
        handler.removeCallbacks(advance);
        if (!released) {
            handler.postDelayed(advance, duration);
        }
    }
}

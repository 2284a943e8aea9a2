/*
 * Draws each group's header view over the list after the rows are drawn, reserving no space for
 * it. A data observer that the builder registers on the adapter keeps the helper's caches in step.
 * drawHeaders walks the visible children from bottom to top and draws a header above every child
 * that starts a group, plus the topmost child when sticky headers are on. Each header is pushed up
 * so it ends where the header drawn below it begins, which makes an incoming header push the
 * pinned one off screen.
 */
package com.melvonor.melvonor.endpoint.comingup.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// class implementingRecyclerView.ItemDecoration
// apply  decoration by calling ".addItemDecoration", and set your adapter to "setAdapter" as normal
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderHelper helper;
    private final StickyDataObserver observer;

    public StickyHeaderItemDecoration(StickyHeaderHelper headerHelper) {
        helper = headerHelper;
        observer = new StickyDataObserver();
    }

    //DRAWS the headers onto canvas
    private void drawHeaders(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Top of the header drawn most recently in this pass, that is the one just below; null
        // until one is drawn.
        Float previousHeaderTop = null;

        for (int i = childCount - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);

            // Rows being removed or invalidated are skipped, since their holders no longer match
            // an adapter position.
            if (lp.isItemRemoved() || lp.isViewInvalid()) {
                continue;
            }

            final float childTranslationY = child.getTranslationY();
            final boolean isStickyHeader = (i == 0) && helper.isEnabled();

            if (isStickyHeader || helper.isHeader(holder)) {
                final View headerView = helper.getHeaderView(holder);
                if (headerView.getVisibility() == View.VISIBLE) {
                    final int headerHeight = helper.getHeaderHeight(holder);
                    float childTop = getChildOffset(child, lm) + childTranslationY;

                    // E.g. header height 60, child top 0 and the next header's top 40: 0 + 60 >
                    // 40, so this header is drawn at -20, partly above the list.
                    if (helper.isEnabled() && previousHeaderTop != null && previousHeaderTop < childTop + headerHeight) {
                        childTop = previousHeaderTop - headerHeight;
                    }

                    // Translate canvas to top left of header view and draw
                    c.save();
                    c.translate(0, childTop);
                    headerView.setTranslationX(0);
                    headerView.setTranslationY(childTop);
                    headerView.draw(c);
                    c.restore();

                    previousHeaderTop = childTop;
                }
            }
        }
    }


    // draws the headers
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHeaders(c, parent);
    }

    // no space is reserved for the headers, they are drawn over the items
    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);

    }

    private float getChildOffset(View child, RecyclerView.LayoutManager lm) {
        // With sticky headers a child scrolled above the top reports 0, e.g. a decorated top of
        // -30, so the top group's header stays pinned.
        if (helper.isEnabled() && lm.getDecoratedTop(child) < 0) {
            return 0;
        }
        return lm.getDecoratedTop(child);
    }

    //setup the observer
    void registerAdapterObserver(RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(observer);
    }

    //class observer of adapter
    private class StickyDataObserver extends RecyclerView.AdapterDataObserver {

        StickyDataObserver() {}

        // whole data set changed
        @Override
        public void onChanged() {
            // A full data change cannot be mapped to positions, so all caches are dropped.
            helper.reset();
        }

        // items inserted
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            helper.onItemRangeInserted(positionStart, itemCount);
        }

        // items removed
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            helper.onItemRangeRemoved(positionStart, itemCount);
        }

        // items changed
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            helper.onItemRangeChanged(positionStart, itemCount);
        }

        // items moved
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            helper.onItemRangeMoved(fromPosition, toPosition);
        }
    }
}

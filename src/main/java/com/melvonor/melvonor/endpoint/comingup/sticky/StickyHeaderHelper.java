/*
 * Decides which rows start a header group and supplies a measured header view and height for each,
 * caching work that drawing repeats every frame. Header views are cached per header id and heights
 * per holder item id. headerFlags holds one entry per adapter position, where null means not yet
 * known and is filled in lazily by isHeader from the adapter's header ids.
 * StickyHeaderItemDecoration calls isHeader, getHeaderView and getHeaderHeight while drawing. Its
 * data observer calls the onItemRange methods, which drop the view and height caches and shift or
 * clear flags so positions stay aligned with the adapter.
 */
package com.melvonor.melvonor.endpoint.comingup.sticky;

import android.view.View;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/* A class responsable to hold a cached state of headers
 *  the header state cache is lazy initalized and can be cleared by calling reset();
 *   observer should propagate events to reset accordlingly.
 *    used to detect what are the headers avaliable and retrive correspondimg views.
 */

class StickyHeaderHelper {
    private final RecyclerView recyclerView;
    private final StickyHeaderAdapter adapter;
    private boolean enabled;
    private final LongSparseArray<View> viewCache;
    private final LongSparseArray<Boolean> headerFlagCache;
    /**
     * Index is the adapter position; true marks the first row of a header group, null means
     * unknown.
     */
    private final ArrayList<Boolean> headerFlags;
    /**
     * Keyed by the holder's item id, not its header id, so each row has its own entry.
     */
    private final LongSparseArray<Integer> heightCache;

    StickyHeaderHelper(RecyclerView recyclerView, StickyHeaderAdapter adapter, boolean stickyHeadersEnabled) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.enabled = stickyHeadersEnabled;

        viewCache = new LongSparseArray<>();
        headerFlagCache = new LongSparseArray<>();
        headerFlags = new ArrayList<>();

        heightCache = new LongSparseArray<>();
    }

    int getHeaderHeight(RecyclerView.ViewHolder header) {
        // The height is computed once per key from header.getItemId(). A header whose view is GONE
        // counts as 0 high.
        if (heightCache.get(header.getItemId()) == null) {
            final View v = getHeaderView(header);
            heightCache.put(header.getItemId(), v.getVisibility() == View.GONE ? 0 : v.getMeasuredHeight());
        }
        return heightCache.get(header.getItemId());
    }

    View getHeaderView(RecyclerView.ViewHolder header) {
        final int position = header.getAdapterPosition();
        // Holders without an adapter position, such as those being removed, get no header view.
        if (position == RecyclerView.NO_POSITION)
            return null;

        final long headerId = adapter.getHeaderId(position);

        // The view for a header id is created and bound once, from the position of the first
        // holder that asks, and reused for later rows with the same id until a data change clears
        // the cache.
        if (viewCache.get(headerId) == null) {
            final RecyclerView.ViewHolder headerHolder = adapter.onCreateHeaderViewHolder(recyclerView);
            adapter.onBindHeaderViewHolder(headerHolder, position);
            layoutHeaderView(headerHolder.itemView);
            viewCache.put(headerId, headerHolder.itemView);
        }
        return viewCache.get(headerId);
    }

    boolean isHeader(RecyclerView.ViewHolder holder) {
        final int position = holder.getAdapterPosition();

        if (headerFlags.size() <= position) {
            // Pads with nulls up to position so the get and set below stay in range.
            headerFlags.ensureCapacity(position + 1);
            for (int i = headerFlags.size(); i <= position; i++) {
                headerFlags.add(null);
            }
        }

        if (headerFlags.get(position) == null) {
            // Position 0 always begins a group; any other row does when its header id differs from
            // the row above, e.g. ids 5, 5, 7 give flags true, false, true.
            final boolean isHeader = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
            headerFlags.set(position, isHeader);
        }

        return headerFlags.get(position);
    }

    void onItemRangeRemoved(int positionStart, int itemCount) {
        viewCache.clear();
        heightCache.clear();

        // When flags exist beyond the removed block, the row after it gets a new predecessor, so
        // its flag is cleared before the block is removed from positionStart one entry at a time.
        // E.g. 10 flags, start 2, count 3: index 5 is cleared, three removals leave 7 flags, and
        // that row now sits at index 2.
        if (headerFlags.size() > positionStart + itemCount) {
            // Collect the header flags of the removed items
            for (int i = 0; i < itemCount; i++) {
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(positionStart + i);
                if (holder != null) {
                    headerFlagCache.put(holder.getItemId(), headerFlags.get(positionStart + i));
                }
            }

            headerFlags.set(positionStart + itemCount, null);
            for (int i = 0; i < itemCount; i++) {
                headerFlags.remove(positionStart);
            }
        } else if (headerFlags.size() > positionStart) {
            // The removed block reaches the end of the flags: those from its start on go with it.
            headerFlags.subList(positionStart, headerFlags.size()).clear();
        }

    }

    private void layoutHeaderView(View v) {
        // Measured at the list's exact width with unbounded height, so the header takes its
        // natural height; it is laid out at 0,0 because drawing positions it by translating the
        // canvas.
        v.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }


    void onItemRangeChanged(int positionStart, int itemCount) {
        viewCache.clear();
        heightCache.clear();

        if (positionStart >= headerFlags.size())
            return;

        // Clears the changed rows plus the one after them, since a changed header id can alter the
        // next row's flag too, e.g. start 2, count 3 clears indexes 2 to 5, capped at the list
        // size.
        final int end = Math.min(positionStart + itemCount + 1, headerFlags.size());
        for (int i = Math.min(positionStart, headerFlags.size()); i < end; i++)
            headerFlags.set(i, null);
    }

    boolean isEnabled() {
        return enabled;
    }

    void onItemRangeInserted(int positionStart, int itemCount) {
        viewCache.clear();
        heightCache.clear();

        // Nulls are inserted only where flags already reach positionStart; beyond that isHeader
        // grows the list later. E.g. 5 flags, insert 2 at 2: size becomes 7, and index 4, the old
        // row 2, is then cleared because its predecessor changed.
        if (headerFlags.size() > positionStart) {
            for (int i = 0; i < itemCount; i++) {
                headerFlags.add(positionStart, null);
            }
        }

        if (headerFlags.size() > positionStart + itemCount) {
            headerFlags.set(positionStart + itemCount, null);
        }

    }

    void onItemRangeMoved(int fromPosition, int toPosition) {
        viewCache.clear();
        heightCache.clear();

        final int start = Math.min(fromPosition, toPosition);
        final int end = Math.max(fromPosition, toPosition);
        // Pads so every index from the lower to the higher position exists before the flags are
        // recomputed from header ids. This covers the vacated and the new position and the rows
        // after them.
        for (int p = start; p <= end; p++) {
            if (p >= headerFlags.size())
                headerFlags.add(null);
        }

        if (fromPosition < toPosition) {
            // Moved down
            if (fromPosition == 0) {
                headerFlags.set(0, true);
            } else {
                final long currentId = adapter.getHeaderId(fromPosition);
                final long previousId = adapter.getHeaderId(fromPosition - 1);
                final long nextId = adapter.getHeaderId(fromPosition + 1);

                headerFlags.set(fromPosition, currentId != previousId);
                headerFlags.set(fromPosition + 1, currentId != nextId);
            }
            final long movedId = adapter.getHeaderId(toPosition);
            final long previousMovedId = adapter.getHeaderId(toPosition - 1); // Can't be at position 0, thanks to fromPosition < toPosition
            headerFlags.set(toPosition, movedId != previousMovedId);

            if (toPosition < headerFlags.size() - 1) {
                // toPosition was not the bottom most item
                final long nextMovedId = adapter.getHeaderId(toPosition + 1);
                headerFlags.set(toPosition + 1, movedId != nextMovedId);
            }
        } else if (fromPosition > toPosition) {
            // Moved up
            if (toPosition == 0) {
                headerFlags.set(0, true);
                // The former first row is now below the moved one.
                headerFlags.set(1, adapter.getHeaderId(0) != adapter.getHeaderId(1));
            } else {
                final long movedId = adapter.getHeaderId(toPosition);
                final long previousMovedId = adapter.getHeaderId(toPosition - 1);
                final long nextMovedId = adapter.getHeaderId(toPosition + 1);

                headerFlags.set(toPosition, movedId != previousMovedId);
                headerFlags.set(toPosition + 1, movedId != nextMovedId);
            }

            final long currentId = adapter.getHeaderId(fromPosition);
            final long previousId = adapter.getHeaderId(fromPosition - 1);
            headerFlags.set(fromPosition, currentId != previousId);

            if (fromPosition < headerFlags.size() - 1) {
                // Wasn't bottom most
                final long nextId = adapter.getHeaderId(fromPosition + 1);
                headerFlags.set(fromPosition + 1, currentId != nextId);
            }


        } else {
            // Just top most being dragged
            if (fromPosition == 0) {
                // When both positions are equal, only that row and the one below it are
                // recomputed; row 0 always begins a group.
                headerFlags.set(0, true);
            } else {
                final long currentId = adapter.getHeaderId(fromPosition);
                final long previousId = adapter.getHeaderId(fromPosition - 1);
                headerFlags.set(fromPosition, currentId != previousId);

                if (fromPosition < headerFlags.size() - 1) {
                    final long nextId = adapter.getHeaderId(fromPosition + 1);
                    headerFlags.set(fromPosition + 1, currentId != nextId);
                }
            }
        }
    }

    // to clear the caches of headers
    void reset() {
        // After a reset every flag is rebuilt lazily by isHeader.
        viewCache.clear();
        heightCache.clear();
        headerFlags.clear();
        headerFlagCache.clear();
    }
}

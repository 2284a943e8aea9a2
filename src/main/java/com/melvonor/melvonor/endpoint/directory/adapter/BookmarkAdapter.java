/*
 * Shows saved directory entries in a RecyclerView. The list comes from the constructor, from
 * setBookmarks, or from the "bookmarks" disk cache when loadBookmarks is called. An empty list
 * shows one message row with the no-bookmark text; otherwise each entry gets a row with name,
 * title and a bordered profile picture. Each bound entry is stored as the name view's tag so that
 * DirectoryViewHolder can open the detail screen with it. The list must not be null, because
 * getItemViewType and getItemCount call isEmpty on it directly.
 */
package com.melvonor.melvonor.endpoint.directory.adapter;

import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_FAILURE;
import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_ITEM;
import static com.melvonor.melvonor.utils.DimensionUtils.VIEW_TYPE_MESSAGE;
import static com.melvonor.melvonor.utils.DimensionUtils.dpToPx;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.utils.cache.CacheStore;
import com.melvonor.melvonor.utils.image.glide.ImageLoader;
import com.melvonor.melvonor.utils.navigation.ImageHelper;
import com.melvonor.melvonor.utils.offline.FailureViewHolder;
import com.melvonor.melvonor.utils.offline.InternetTextViewHolder;
import com.melvonor.appschov2.essec.R;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private transient List<DirectoryResponse> bookmarks;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private transient Integer offset = 0;
    private transient Context context;

    /**
     * Replaces the list with the cached one and redraws every row. If the read throws IOException
     * or finds nothing, the list becomes empty, which makes the adapter show the single
     * no-bookmark row.
     */
    public void loadBookmarks(Context context) {
        // The anonymous TypeToken subclass keeps the element type List<DirectoryResponse> at
        // runtime, which a plain List.class would lose, so the cache can rebuild typed entries.
        Type listBookmarks = new TypeToken<List<DirectoryResponse>>(){}.getType();

        ArrayList<DirectoryResponse> directoryBookmarks;

        try {
            CacheStore directoryCache = new CacheStore(context, "bookmarks", true);
            directoryBookmarks = (ArrayList<DirectoryResponse>) directoryCache.read("bookmarks", listBookmarks);
        } catch (IOException ex) {
            ex.printStackTrace();
            directoryBookmarks = null;
        }

        // Both a failed read and an absent entry give null here, and both fall back to an empty
        // list rather than leaving the field null.
        bookmarks = directoryBookmarks == null ? new ArrayList<>() : directoryBookmarks;
        notifyDataSetChanged();
    }

    public BookmarkAdapter(List<DirectoryResponse> bookmarks, Context context) {
        this.bookmarks = bookmarks;
        this.context = context;
    }

    /**
     * Chooses the layout by view type: the message type gets the directory text row, the failure
     * type gets the failure card, and every other type gets a directory row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_TYPE_MESSAGE) {
            holder = new InternetTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_directory, parent, false));
        } else if (viewType == VIEW_TYPE_FAILURE) {
            holder = new FailureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_card_failure, parent, false));
        } else {
            holder = new DirectoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_directory, parent, false));
        }

        return holder;
    }

    /**
     * Never returns null, but when the list is set it returns the live list, so changes made to it
     * reach the adapter without a notify call.
     */
    public List<DirectoryResponse> getBookmarks() {
        return bookmarks == null ? new ArrayList<>() : bookmarks;
    }

    /**
     * Stores the given list without copying it. It must be non-null for the same reason the
     * constructor's list must be.
     */
    public void setBookmarks(List<DirectoryResponse> items) {
        this.bookmarks = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rawHolder, int position) {
        // Only item rows read from the list; the message row needs only a string resource.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            // skip the header row when one is shown
            int offset = (this.offset != 0) ? position-1 : position;

            DirectoryViewHolder holder = (DirectoryViewHolder) rawHolder;
            // With the offset field at 0, position 3 binds bookmarks.get(3); a nonzero field would
            // bind bookmarks.get(2) instead.
            holder.getNameView().setText(bookmarks.get(offset).getName());
            // The tag is what DirectoryViewHolder.onClick reads to build the detail intent, so it
            // must be set on every bind.
            holder.getNameView().setTag(bookmarks.get(offset));
            holder.getRoleView().setText(bookmarks.get(offset).getTitle());

            // getPicture turns null into "", so the isEmpty test is what picks the branch.
            if (bookmarks.get(offset).getPicture() != null && !bookmarks.get(offset).getPicture().isEmpty()) {
                // The stored picture path goes through ImageHelper.getAuthenticatedUrl before
                // loading. The 2dp white border is converted to pixels for the current screen
                // density.
                ImageLoader imageLoaderDirectory = new ImageLoader(context.getApplicationContext(), ImageHelper.getAuthenticatedUrl(context, bookmarks.get(offset).getPicture()));
                imageLoaderDirectory.loadWithBorder(holder.getImageView(), R.drawable.profile_default, (int) dpToPx(context.getResources(), 2.0F), Color.WHITE);
            } else {
                // Rows without a picture pass an empty address but the same placeholder and
                // border, so both branches style the image view the same way.
                ImageLoader imageLoaderDirectory = new ImageLoader(context.getApplicationContext(), "");
                imageLoaderDirectory.loadWithBorder(holder.getImageView(), R.drawable.profile_default, (int) dpToPx(context.getResources(), 2.0F), Color.WHITE);
            }
        } else if (getItemViewType(position) == VIEW_TYPE_MESSAGE) {
            InternetTextViewHolder holder = (InternetTextViewHolder) rawHolder;
            String msg = context.getString(R.string.no_bookmark);

            holder.getInternetText().setText(msg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The message type applies only when the list is empty, and in that case getItemCount
        // reports exactly one row.
        if (bookmarks.isEmpty()) {
            return VIEW_TYPE_MESSAGE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Zero bookmarks give 1 row for the message, while 5 bookmarks give 5 item rows.
        return bookmarks.isEmpty() ?  1 : bookmarks.size();
    }
}

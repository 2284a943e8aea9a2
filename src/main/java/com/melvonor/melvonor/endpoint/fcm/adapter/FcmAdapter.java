/*
 * Binds a list of FcmObject to rows: the title, content, date and, for anything but "simple", an
 * answered or unanswered line. An empty list turns into one row of the empty-message type showing
 * the emptyMessage resource. A tap on a row opens FcmDialogFragment for that item, passing the
 * adapter's dashboard flag so the dialog knows which screen to update.
 */
package com.melvonor.melvonor.endpoint.fcm.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.melvonor.endpoint.fcm.FcmDialogFragment;
import com.melvonor.melvonor.endpoint.fcm.FcmObject;
import com.melvonor.melvonor.utils.offline.InternetTextViewHolder;
import com.melvonor.appschov2.essec.R;

import java.util.List;

/**
 * One row per message (unread ones in bold), or a single "no message" row. A tap opens the
 * message dialog.
 */
public class FcmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_MESSAGE = 1;

    private final List<FcmObject> items;
    private final boolean dashboard;
    private final int emptyMessage;

    public FcmAdapter(List<FcmObject> items, boolean dashboard, int emptyMessage) {
        this.items = items;
        this.dashboard = dashboard;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is empty, getItemCount below makes position 0 the only position, so
        // exactly one empty row is created.
        return items.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_MESSAGE;
    }

    @Override
    public int getItemCount() {
        // For example, 0 items give 1 row and 3 items give 3 rows.
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            // The empty case reuses the internet-failure row layout to show its message.
            return new InternetTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_internet_failure, parent, false));
        }
        return new FcmViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fcm, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InternetTextViewHolder) {
            ((InternetTextViewHolder) holder).getInternetText().setText(emptyMessage);
            return;
        }
        FcmViewHolder row = (FcmViewHolder) holder;
        FcmObject item = items.get(position);
        // This uses the same fallback as the dialog: an empty Payload when there is none,
        // otherwise the first payload.
        FcmObject.Payload payload = item.getPayload().isEmpty() ? new FcmObject.Payload() : item.getPayload().get(0);
        row.title.setText(payload.getTitle());
        // Both typefaces are set explicitly because holders are recycled. A bold row reused for a
        // read message would otherwise stay bold.
        row.title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        row.content.setText(payload.getContent());
        row.date.setText(item.getDateReceived());
        if ("simple".equals(item.getType())) {
            // GONE and VISIBLE are both set for the same recycling reason.
            row.state.setVisibility(View.GONE);
        } else {
            row.state.setVisibility(View.VISIBLE);
            row.state.setText(item.isAnswered()
                    ? row.itemView.getContext().getString(R.string.fcm_answered, item.getResponse())
                    : row.itemView.getContext().getString(R.string.fcm_not_answered));
        }
        // The listener holds this row's item. The row's context must be a FragmentActivity for the
        // cast and the fragment manager.
        row.itemView.setOnClickListener(v -> FcmDialogFragment.newInstance(item, dashboard)
                .show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "fcm"));
    }

    static class FcmViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView title;
        final AppCompatTextView content;
        final AppCompatTextView date;
        final AppCompatTextView state;

        FcmViewHolder(View view) {
            super(view);
            // Each view is looked up once per holder, not on every bind.
            title = view.findViewById(R.id.fcm_title);
            content = view.findViewById(R.id.fcm_content);
            date = view.findViewById(R.id.fcm_date);
            state = view.findViewById(R.id.fcm_state);
        }
    }
}

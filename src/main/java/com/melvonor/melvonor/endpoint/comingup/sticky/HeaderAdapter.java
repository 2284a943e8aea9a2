/*
 * Supplies sticky header views for the coming-up list, each showing a date and a title from two
 * parallel lists indexed alike. When headerOffset is nonzero, adapter position 0 is the status
 * row: it gets no header text and header id 0, and every other position p reads index p - 1. Rows
 * whose date strings are equal get equal header ids, which is how the helper groups them under one
 * header.
 */
package com.melvonor.melvonor.endpoint.comingup.sticky;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvonor.appschov2.essec.R;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

// used to show headers in ComingUp List
public class HeaderAdapter implements StickyHeaderAdapter<HeaderAdapter.HeaderViewHolder> {

    private List<String> dates;
    private List<String> titles;
    private Integer headerOffset = 0;

    // formats used by the planning response
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public HeaderAdapter(List<String> dates, List<String> titles) {
        this.dates = dates;
        this.titles = titles;
    }

    public HeaderAdapter(List<String> dates, List<String> titles, Integer headerOffset) {
        this.headerOffset = headerOffset;
        this.dates = dates;
        this.titles = titles;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        //ViewHolder, row to show the header
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_comingup, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewholder, int position) {
        //binded header and set text
        try {
            // Position 0 with an offset is left unbound. An index outside the lists throws from
            // List.get, and the catch prints it and leaves the header with its inflated text.
            if (position != 0 || headerOffset == 0) {
                if(headerOffset!=0)
                    position--;
                viewholder.headerDate.setText(dates.get(position));
                viewholder.headerText.setText(titles.get(position));
                viewholder.headerText.setText(titles.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getHeaderId(int position) {
        long headerId = 0;
        if ((position != 0 || headerOffset == 0) && !dates.isEmpty()) {
            if(headerOffset!=0)
                position--;
            if(position < dates.size()) {
                final String headerstring = dates.get(position);
                StringBuilder hashkey = new StringBuilder();
                // The id is the decimal character codes of the date joined and read as one number,
                // e.g. "Ab" gives "65" + "98", so 6598. BigInteger.longValue keeps only the low 64
                // bits, so long strings wrap around. Positions past the end of dates keep id 0.
                for (char c : headerstring.toCharArray()) {
                    hashkey.append((int) c);
                }

                headerId = new BigInteger(hashkey.toString()).longValue();
            }
        }
        return headerId;
    }

    /**
     * Class to create ViewHolder's of header
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView headerText;
        public AppCompatTextView headerDate;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.text_header);
            headerDate = itemView.findViewById(R.id.date_header);
        }
    }
}

/*
 * Lists every Chapter enum constant in declaration order, one row per constant, showing its name
 * on the themed topic background. A tap passes the row position to the listener, and that position
 * equals the constant's ordinal.
 */
package com.midenia.theorytest.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.highwaycode.Chapter;
import com.midenia.theorytest.utils.Utils;

public class HighwayCodeChaptersAdapter extends RecyclerView.Adapter<HighwayCodeChaptersAdapter.ViewHolder> {

    private OnItemClickListener listener;

    public HighwayCodeChaptersAdapter(OnItemClickListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.highway_code_chapters_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position indexes Chapter.values() directly, so row order follows the enum's
        // declaration order.
        holder.text.setText(Chapter.values()[position].getName());

        holder.view.setBackgroundResource(Utils.getResId(holder.view.getContext(), R.attr.topic_list_background));
    }

    @Override
    public int getItemCount() {
        return Chapter.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            view = itemView.findViewById(R.id.item);

            // Reports the adapter position at tap time rather than a position captured when the
            // row was bound.
            itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
        }
    }
}

/*
 * Binds a list of ClipResult entries to grid cells, each showing a clip thumbnail and a five-icon
 * rating row. getView reuses or inflates a cell, finds the thumbnail drawable from the clip name
 * and has the shared ListBitmapHelper load it. It then derives a 0–5 mark from the clip's total
 * mark and hazard count. The stars are set from that mark, unless the clip is flagged for
 * cheating, when only a red cross is shown. setData swaps the list and tells the grid to redraw.
 */
package com.midenia.hpt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midenia.carlite.R;
import com.midenia.hpt.model.ClipResult;

import java.util.List;

public class ClipResultGridAdapter extends BaseAdapter {
    private Context context;

    /**
     * Shared loader, obtained once per adapter and sized to the grid's column width so thumbnails
     * are decoded for that width.
     */
    private ListBitmapHelper mBitmapHelper;

    private List<ClipResult> videos;

    public ClipResultGridAdapter(Context context, List<ClipResult> videos) {
        this.context = context;
        this.videos = videos;
        this.mBitmapHelper = ListBitmapHelper.getInstance(context, context.getResources().getDimensionPixelOffset(R.dimen.hpt_video_column_width));
    }

    /**
     * Replaces the backing list in place of the old one; notifyDataSetChanged makes the grid call
     * getCount and getView again.
     */
    public void setData(List<ClipResult> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.clip_layout, null);

        }
        final ImageView clipIcon = gridView.findViewById(R.id.clip_icon);
        // The drawable name is the clip name lowercased with '-' turned into '_', so "Clip-07"
        // looks up drawable "clip_07"; getIdentifier returns 0 when no such drawable exists.
        int resId = context.getResources().getIdentifier(videos.get(position).getName().toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
        mBitmapHelper.loadBitmap(resId, clipIcon);

        // Average mark per hazard, rounded: a total of 7 over 2 hazards gives 3.5, which rounds to
        // 4 lit stars. If the hazard count is 0 the float division gives NaN or Infinity, which
        // Math.round turns into 0 or Integer.MAX_VALUE.
        int mark = Math.round((float) videos.get(position).getTotalMark() / videos.get(position).getNumberOfHazards());
        final ImageView[] stars = {
                gridView.findViewById(R.id.star_ic_1),
                gridView.findViewById(R.id.star_ic_2),
                gridView.findViewById(R.id.star_ic_3),
                gridView.findViewById(R.id.star_ic_4),
                gridView.findViewById(R.id.star_ic_5)
        };
        boolean isCheating = videos.get(position).getCheatingType() != 0;
        // Every branch sets visibility, image and alpha for every star it shows, because a
        // recycled cell still carries the star state of the clip it showed before.
        for (int i = 0; i < stars.length; i++) {
            if (isCheating) {
                if (i == 4) {
                    stars[i].setVisibility(View.VISIBLE);
                    stars[i].setImageResource(R.drawable.cheating_red_cross);
                    // Alpha is reset to full because the recycled icon may have been dimmed as an
                    // unlit star.
                    stars[i].setAlpha(255);
                } else {
                    stars[i].setVisibility(View.INVISIBLE);
                }
            } else {
                stars[i].setVisibility(View.VISIBLE);
                // Star i is lit when mark > i, so a mark of 4 lights indices 0–3 and dims index 4
                // to alpha 100.
                if (mark > i) {
                    stars[i].setImageResource(R.drawable.star_white);
                    stars[i].setAlpha(255);
                } else {
                    stars[i].setImageResource(R.drawable.star_dark_blue);
                    stars[i].setAlpha(100);
                }
            }

        }
        return gridView;
    }
}

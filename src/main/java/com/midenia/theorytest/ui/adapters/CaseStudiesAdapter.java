/*
 * Lists every case study with its star score and a selectable radio icon, keeping per-row
 * selection and lock flags in a list of CaseStudyItem that updateData builds from CaseStudies. The
 * results array runs parallel to that list: the value at a row's position sets how many of the
 * five stars are filled, and a negative value shows the not-attempted text instead. A row tap
 * flips the item's flag, rebinds every row and then passes the case study id to the listener.
 * getSelectedItems reads the flags back as ids for the caller.
 */
package com.midenia.theorytest.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midenia.theorytest.R;
import com.midenia.theorytest.casestudies.CaseStudies;
import com.midenia.theorytest.casestudies.CaseStudy;
import com.midenia.theorytest.ui.utils.ResHelper;
import com.midenia.theorytest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Case study rows plus one trailing empty footer row, whose height matches the test bottom bar.
 * Tapping an unlocked row toggles its selection.
 */
public class CaseStudiesAdapter extends RecyclerView.Adapter<CaseStudiesAdapter.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates the footer layout
     * only for EMPTY_FOOTER_ITEM.
     */
    private static final int CASE_STUDY_ITEM = 0;
    private static final int EMPTY_FOOTER_ITEM = 1;

    private int itemLayout = R.layout.case_studies_list_item;
    private OnItemClickListener listener;
    private Context context;
    private CaseStudies caseStudies;
    /**
     * Scores indexed by row position; onBindViewHolder reads one entry per case study row, and a
     * negative entry means not attempted.
     */
    private int[] results;
    /**
     * One entry per case study, in the order CaseStudies returns them; row position equals list
     * index, and the footer sits at index items.size().
     */
    private List<CaseStudyItem> items;
    private String currentCaseStudy;

    public CaseStudiesAdapter(Context context, CaseStudies caseStudies, int[] results, OnItemClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;
        this.caseStudies = caseStudies;
        updateData(results);
    }

    /**
     * Rebuilds every item from the current CaseStudies, so any earlier selection is dropped
     * because new items start unselected, then replaces the score array and refreshes all rows.
     */
    public void updateData(int[] results) {
        items.clear();
        items = new ArrayList<>();
        for (CaseStudy caseStudy : caseStudies.getCaseStudies()) {
            items.add(new CaseStudyItem(caseStudy.getId(), caseStudy.isLocked()));
        }

        this.results = results;

        notifyDataSetChanged();
    }

    /**
     * Collects case study ids of the selected items in list order, not row positions; the list is
     * empty when nothing is selected.
     */
    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> items = new ArrayList<>();

        for (CaseStudyItem item : this.items) {
            if (item.isSelected) {
                items.add(item.caseStudyId);
            }
        }

        return items;
    }

    public void deselectAll() {
        for (CaseStudyItem item : items) {
            item.isSelected = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_FOOTER_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_footer, parent, false);

            // Overrides the inflated height with the bottom bar dimension in pixels; inflating
            // against the parent gives the view layout params to edit.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.test_bottom_bar_height);
            view.setLayoutParams(lp);

            return new ViewHolder(view);
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The footer row has no text or icons to bind.
        if (position == items.size()) {
            return;
        }
        // Rows are numbered by position starting at 1, so position 0 shows as case study 1
        // whatever its id is.
        holder.text.setText(context.getString(R.string.Case_study_d, position + 1));

        CaseStudyItem item = items.get(position);

        boolean isSelected = item.isSelected;

        for (int i = 0; i < holder.starIcons.length; i++) {
            // A star is filled when its 1-based index is at most the score: a score of 3 fills
            // stars 0 to 2 and leaves 3 and 4 unfilled.
            boolean enabled = i + 1 <= results[position];

            Utils.setImageResourceFromAttr(holder.starIcons[i], context, enabled ? R.attr.star_icon : R.attr.star_icon_unfilled);
            // Filled stars start fully opaque and unfilled ones at 51 of 255; on an unselected
            // row, filled stars are then dimmed to 153.
            holder.starIcons[i].setAlpha(enabled ? 255 : (int) (255 * 0.2));

            if (!isSelected && enabled) {
                holder.starIcons[i].setAlpha((int) (255 * 0.6));
            }
        }

        holder.view.setBackgroundResource(ResHelper.getListItemBackground(context, isSelected));

        // Unselected rows dim their text to 60% opacity, that is 153 of 255.
        Utils.setTextViewAlpha(holder.text, isSelected ? 255 : (int) (255 * 0.6));
        Utils.setTextViewAlpha(holder.notAttemptedText, isSelected ? 255 : (int) (255 * 0.6));

        Utils.setImageResourceFromAttr(holder.checkIcon, context, isSelected ? R.attr.themedRadioButtonSelected : R.attr.themedRadioButtonUnselected);
        holder.checkIcon.setAlpha(isSelected ? 255 : (int) (255 * 0.6));

        // A locked row hides its radio icon with INVISIBLE, so the layout keeps its space, while
        // an unlocked row removes the lock with GONE.
        if (item.isLocked) {
            holder.lock.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        }

        // Stars show only for an unlocked row whose score is 0 or more, and the not-attempted text
        // only for an unlocked row with a negative score; locked rows show neither.
        setStarsVisibility(holder, results[position] >= 0 && !item.isLocked ? View.VISIBLE : View.INVISIBLE);
        holder.notAttemptedText.setVisibility(results[position] < 0 && !item.isLocked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // The extra count is the footer row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position < items.size()) ? CASE_STUDY_ITEM : EMPTY_FOOTER_ITEM;
    }

    private void setStarsVisibility(ViewHolder holder, int visibility) {
        holder.stars.setVisibility(visibility);
    }

    public int getCurrentQuestionIndex() {
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public View view;
        public ImageView checkIcon;
        public ImageView[] starIcons;
        public ImageView lock;
        public LinearLayout stars;
        public TextView notAttemptedText;

        public ViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            checkIcon = itemView.findViewById(R.id.check_icon);
            lock = itemView.findViewById(R.id.lock);
            view = itemView.findViewById(R.id.item);

            // Fixed at five, so a score of 5 or more fills every star.
            starIcons = new ImageView[5];

            starIcons[0] = itemView.findViewById(R.id.star_ic_1);
            starIcons[1] = itemView.findViewById(R.id.star_ic_2);
            starIcons[2] = itemView.findViewById(R.id.star_ic_3);
            starIcons[3] = itemView.findViewById(R.id.star_ic_4);
            starIcons[4] = itemView.findViewById(R.id.star_ic_5);

            stars = itemView.findViewById(R.id.stars);
            notAttemptedText = itemView.findViewById(R.id.not_attempted_text);

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();

                // Taps on the footer row, and on a row whose position is unknown until the list
                // lays out again, are ignored.
                if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                    return;
                }

                CaseStudyItem item = items.get(position);

                // Locked rows keep their flag, but the listener still receives their id, so taps
                // on locked case studies reach the caller too.
                if (!item.isLocked) item.isSelected = !item.isSelected;
                notifyDataSetChanged();

                listener.onItemClick(item.caseStudyId);
            });
        }
    }

    /**
     * Per-row state; isSelected starts false, and after creation only the click handler and
     * deselectAll change it.
     */
    public static class CaseStudyItem {
        private int caseStudyId;
        private boolean isSelected;
        private boolean isLocked;

        public CaseStudyItem(int caseStudyId, boolean isLocked) {
            this.caseStudyId = caseStudyId;
            this.isLocked = isLocked;
        }
    }
}

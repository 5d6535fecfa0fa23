/*
 * Feeds a list widget one row per School, reusing recycled rows when it is given one. Rows read
 * the caller's list at each call. The distances array is matched to rows only by index, so after
 * the list is reordered the array has to be set again or rows show another school's distance.
 */
package com.midenia.theorytest.camrider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenia.theorytest.R;

import java.util.ArrayList;

/**
 * Rows of the schools list; keeps the caller's list, so reordering it and notifying shows the new
 * order. Distances (miles) are given in the list's order once the location is known.
 */
public class SchoolListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<School> schools;
    private double[] distances;

    public SchoolListAdapter(Context context, ArrayList<School> schools) {
        this.context = context;
        this.schools = schools;
    }

    /**
     * Stores the array reference as given and does not refresh rows; notifyDataSetChanged is
     * needed for visible rows to update.
     */
    public void setDistances(double[] distances) {
        this.distances = distances;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public School getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the school, when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, which is why every field below, including the
        // distance's visibility, is set again.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.school_list_item, parent, false);
        School school = schools.get(position);
        ((ImageView) view.findViewById(R.id.school_logo)).setImageResource(school.getLogo());
        ((TextView) view.findViewById(R.id.school_provider)).setText(school.getProvider());
        ((TextView) view.findViewById(R.id.school_office)).setText(school.getOffice());
        TextView distance = view.findViewById(R.id.school_distance);
        // Missing or short distances hide the label for that row, e.g. 3 distances and 5 rows show
        // distances on rows 0 to 2 only.
        if (distances != null && position < distances.length) {
            distance.setText(context.getString(R.string.School_distance, distances[position]));
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
        return view;
    }
}

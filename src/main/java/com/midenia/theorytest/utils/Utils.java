/*
 * Static helpers built on the app's default SharedPreferences. Each setter writes one key through
 * an editor and calls apply(), and each getter reads the key back with a default. Lists are stored
 * as JSON text: flat lists as one array, lists of int or long arrays as nested arrays. The readers
 * parse that text and show a Toast if parsing fails. The chosen theme is kept as an AppTheme
 * ordinal, and getResId resolves a theme attribute against that stored theme; getColor and
 * setImageResourceFromAttr build on it. The file also opens a store listing and changes text alpha
 * on views.
 */
package com.midenia.theorytest.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.midenia.theorytest.app.AppTheme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    // app theme
    private static final String APP_THEME = "appTheme";

    /**
     * Deletes the key entirely, so the getters below fall back to their defaults afterwards: null
     * for strings and an empty list for the JSON readers.
     */
    public static void clear(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).apply();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getStringFromPrefs call right after this one already sees the new value.
     */
    public static void setStringToPrefs(Context context, String key, String str) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, str);
        editor.apply();
    }

    /**
     * Returns null when the key was never set or has been cleared.
     */
    public static String getStringFromPrefs(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }

    /**
     * Encodes each int[] as an inner JSON array inside one outer array. For example, a list
     * holding {1,2} and {3} is stored as the text [[1,2],[3]]. Read it back with getArrayListPref.
     */
    public static void setArrayListPref(Context context, String pref_name, ArrayList<int[]> answers) {
        SharedPreferences  pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = pref.edit();
        JSONArray mJSONArray = new JSONArray();

        for (int i = 0; i < answers.size(); i++) {
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < answers.get(i).length; j++) {
                jsonArray.put(answers.get(i)[j]);
            }
            mJSONArray.put(jsonArray);
        }

        String jsonString = mJSONArray.toString();

        if (jsonString.length() > 0) {
            edit.putString(pref_name, jsonString);
        } else {
            edit.putString(pref_name, null);
        }
        edit.apply();
    }

    /**
     * Rebuilds the list of int[] written by setArrayListPref, one array per inner JSON array. A
     * missing key yields an empty list, not null.
     */
    public static ArrayList<int[]> getArrayListPref(Context context, String pref_name){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = pref.getString(pref_name, null);
        ArrayList<int[]> arrays = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray jArray = new JSONArray(json);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONArray jArr = jArray.optJSONArray(i);
                    // Each row is sized from its own inner array, so rows may have different
                    // lengths, as they had when saved.
                    int[] jArrInt = new int[jArr.length()];


                    for (int j = 0; j < jArr.length(); j++) {
                        // optInt gives 0 for any entry that is not a number, instead of throwing.
                        jArrInt[j] = jArr.optInt(j);
                    }
                    arrays.add(jArrInt);
                }
            } catch (JSONException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return arrays;
    }

    /**
     * Same nested-array encoding as setArrayListPref, but for long values; read it back with
     * getLongArrayListPref.
     */
    public static void setLongArrayListPref(Context context, String pref_name, ArrayList<long[]> longs) {
        SharedPreferences  pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = pref.edit();
        JSONArray mJSONArray = new JSONArray();

        for (int i = 0; i < longs.size(); i++) {
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < longs.get(i).length; j++) {
                jsonArray.put(longs.get(i)[j]);
            }
            mJSONArray.put(jsonArray);
        }

        String jsonString = mJSONArray.toString();

        if (jsonString.length() > 0) {
            edit.putString(pref_name, jsonString);
        } else {
            edit.putString(pref_name, null);
        }
        edit.apply();
    }

    /**
     * Mirror of getArrayListPref for long[] rows: an absent key gives an empty list, and malformed
     * text gives a toast plus an empty list.
     */
    public static ArrayList<long[]> getLongArrayListPref(Context context, String pref_name){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = pref.getString(pref_name, null);
        ArrayList<long[]> arrays = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray jArray = new JSONArray(json);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONArray jArr = jArray.optJSONArray(i);
                    long[] jArrLong = new long[jArr.length()];


                    for (int j = 0; j < jArr.length(); j++) {
                        // optLong gives 0 for any entry that is not a number.
                        jArrLong[j] = jArr.optLong(j);
                    }
                    arrays.add(jArrLong);
                }
            } catch (JSONException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return arrays;
    }

    public static void setIntToPrefs(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntFromPrefs(Context context, String key, int default_value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, default_value);
    }

    /**
     * Reads a flat JSON array, such as one written by setArrayListToPrefs with Integer elements.
     * For example, the stored text [4,7] yields the list 4, 7.
     */
    public static ArrayList<Integer> getIntArrayListFromPrefs(Context context, String pref_name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(pref_name, null);
        ArrayList<Integer> ints = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                // Replaces the empty default with a list presized to the parsed length. On a parse
                // failure this line is never reached, and the empty default is returned.
                ints = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    ints.add(array.optInt(i));
                }
            } catch (JSONException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return ints;
    }

    /**
     * Stores any list as a single flat JSON array by putting each element in order. Number
     * elements come back through getIntArrayListFromPrefs or getLongArrayListFromPrefs.
     */
    public static <T> void setArrayListToPrefs(Context context, String pref_name, List<T> t) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        JSONArray array = new JSONArray();

        for (int i = 0; i < t.size(); i++) {
            array.put(t.get(i));
        }

        String jsonString = array.toString();

        if (jsonString.length() > 0) {
            editor.putString(pref_name, jsonString);
        } else {
            editor.putString(pref_name, null);
        }
        editor.apply();
    }

    /**
     * Same as getIntArrayListFromPrefs, except that values are read with optLong, so numbers saved
     * from an Integer list also load here.
     */
    public static ArrayList<Long> getLongArrayListFromPrefs(Context context, String pref_name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = pref.getString(pref_name, null);
        ArrayList<Long> longs = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                longs = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    longs.add(array.optLong(i));
                }
            } catch (JSONException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return longs;
    }

    /**
     * Returns default_value when the key has never been written by setBool.
     */
    public static boolean getBool(Context context, String pref_name, boolean default_value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(pref_name, default_value);
    }

    public static void setBool(Context context, String pref_name, boolean bool) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pref_name, bool);
        editor.apply();
    }

    public static void launchMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        try {
            launchMarket(context, uri);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Package-private overload that lets ActivityNotFoundException propagate, so each caller
     * chooses its own fallback.
     */
    static void launchMarket(Context context, Uri uri) throws ActivityNotFoundException {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Resolves the attribute against the style resource that the stored AppTheme supplies, not
     * against the context's current theme. The result therefore follows the setTheme choice even
     * before an activity applies it. If the attribute is absent from that style, the result is 0.
     */
    public static  int getResId(Context context,  int id){
        //Obtain the attribute from the app theme's style
        TypedArray ta=context.getTheme().obtainStyledAttributes(getTheme(context).getTheme(),new int[]{id});

        //Retrieve the resource id
        return ta.getResourceId(0,0);
    }

    public static void setImageResourceFromAttr(ImageView img, Context context, int id){
        img.setImageResource(getResId(context, id));
    }

    /**
     * The attribute must resolve to a color resource in the stored theme's style. If the id is 0,
     * ContextCompat.getColor cannot find the resource and throws.
     */
    public static int getColor(Context context, int id){
        return ContextCompat.getColor(context, getResId(context, id));
    }

    /**
     * Indexes AppTheme.values() with the saved ordinal, defaulting to LightTheme. Saved values
     * depend on the enum's declaration order, so reordering or removing constants changes which
     * theme a stored index selects.
     */
    public static AppTheme getTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int index = prefs.getInt(APP_THEME, AppTheme.LightTheme.ordinal());
        return AppTheme.values()[index];
    }

    /**
     * Saves the theme as its ordinal under APP_THEME. The next getTheme or getResId call reads it
     * back.
     */
    public static void setTheme(Context context, AppTheme appTheme) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APP_THEME, appTheme.ordinal());
        editor.apply();
    }

    /**
     * withAlpha applies one alpha, from 0 to 255, to every state of the current text color list.
     * For example, 128 makes the text about half transparent in all states.
     */
    public static void setTextViewAlpha(TextView textView, int alpha) {
        textView.setTextColor(textView.getTextColors().withAlpha(alpha));
    }

    /**
     * Same change as setTextViewAlpha, applied to a Button's text colors.
     */
    public static void setButtonAlpha(Button btn, int alpha) {
        btn.setTextColor(btn.getTextColors().withAlpha(alpha));
    }
}

/*
 * Static helpers for network state and the soft keyboard, each reaching its system service through
 * the given context.
 */
package com.midenia.theorytest.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AndroidUtils {

    public static boolean isNetworkAvailable(Context context) {
        // A null context reads as offline rather than failing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both give false; only an active network that
        // reports connected counts.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the view's window token, so it acts only while the view is attached
        // to a window.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of the focused view of the activity that the context belongs to.
     */
    public static void hideKeyboard(Context context) {
        // A context that isn't an Activity has no focused view to use, so nothing happens.
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                hideKeyboard(context, view);
            }
        }
    }

    public static void showKeyboard(Context context, EditText field) {
        // Focus comes first so the input method has a focused field to serve; SHOW_IMPLICIT marks
        // the request as not explicitly asked for by the user.
        field.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }
}

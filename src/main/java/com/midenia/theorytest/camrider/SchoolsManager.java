/*
 * Loads the school list from the app's assets on first request, then serves that same unmodifiable
 * list from a process-wide singleton. The constructor reads the whole file into memory, parses it
 * as a JSON array and turns each object's logo name into a drawable id.
 */
package com.midenia.theorytest.camrider;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The driving schools shipped in assets/schools.json, read once; the list keeps the file's order.
 */
public class SchoolsManager {

    private static final String FILE_NAME = "schools.json";
    private static SchoolsManager instance;

    private final List<School> schools;

    /**
     * Synchronized, so two threads asking at once still create one instance; the application
     * context is passed so the static field holds no activity.
     */
    public static synchronized SchoolsManager instance(Context context) {
        if (instance == null) {
            instance = new SchoolsManager(context.getApplicationContext());
        }
        return instance;
    }

    private SchoolsManager(Context context) {
        List<School> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(bytes.toString(StandardCharsets.UTF_8.name()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getIdentifier returns 0 when no drawable has that name, so such a school gets
                // logo id 0.
                int logo = context.getResources().getIdentifier(item.getString("logo"), "drawable", context.getPackageName());
                list.add(new School(item.getString("provider"), item.getString("office"),
                        item.getDouble("latitude"), item.getDouble("longitude"), logo));
            }
        } catch (IOException | JSONException e) {
            // A missing asset, a missing key or bad JSON fails as an unchecked exception from
            // instance(), leaving the singleton unset so a later call tries again.
            throw new IllegalStateException("Can't read " + FILE_NAME, e);
        }
        // Wrapped as unmodifiable, so callers sharing the singleton cannot change the list for
        // others.
        schools = Collections.unmodifiableList(list);
    }

    public List<School> getSchools() {
        return schools;
    }
}

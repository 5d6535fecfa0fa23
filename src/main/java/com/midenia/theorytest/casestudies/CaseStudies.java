/*
 * Reads the case-study asset once, in the constructor, into CaseStudy objects. Each holds
 * CaseStudyQuestions numbered by their position inside it and is marked locked when the access
 * service reports it unavailable. The list is then served as built, or searched linearly by id.
 */
package com.midenia.theorytest.casestudies;

import android.content.Context;

import com.midenia.refactoring.data.access.AccessService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The case studies of assets/case_studies.json: a list of {"id", "text" (the scenario),
 * "questions" (question identifiers)}; ids count from 0. Locks come from the access service.
 */
public class CaseStudies {
    private static final String FILE_NAME = "case_studies.json";

    private final List<CaseStudy> caseStudies = new ArrayList<>();

    public CaseStudies(Context context, AccessService accessService) {
        try (InputStream stream = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and only the bytes actually read are
            // copied, so a short last read adds no stale buffer bytes.
            for (int read = stream.read(buffer); read != -1; read = stream.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
            JSONArray items = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                int id = item.getInt("id");
                JSONArray questionIds = item.getJSONArray("questions");
                ArrayList<CaseStudyQuestion> questions = new ArrayList<>();
                for (int j = 0; j < questionIds.length(); j++) {
                    // The third argument is the index j within this case study, not within the
                    // whole file, so the second question of every case study gets 1.
                    questions.add(new CaseStudyQuestion(questionIds.getString(j), id, j));
                }
                caseStudies.add(new CaseStudy(id, item.getString("text"), questions,
                        !accessService.isCaseStudyAvailable(id)));
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed asset is a fatal setup error rather than an empty list.
            throw new IllegalStateException("Cannot read " + FILE_NAME, e);
        }
    }

    public List<CaseStudy> getCaseStudies() {
        return caseStudies;
    }

    /**
     * Null when no case study has this id.
     */
    public CaseStudy getCaseStudyById(int id) {
        for (CaseStudy caseStudy : caseStudies) {
            if (caseStudy.getId() == id) {
                return caseStudy;
            }
        }
        return null;
    }
}

/*
 * Builds an ordered list of titled sections with rows, resolving string resource ids through the
 * stored Context. The result is available as the list itself or as JSON from Gson. Each
 * beginSection appends a new section and makes it current, and every later addRow goes into that
 * section until the next beginSection.
 */
package com.syvafen.android.presentable;

import android.content.Context;

import com.syvafen.android.domain.rental.presentable.PresentableSection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class PresentableBuilder {

    private final Context mContext;

    private final List<PresentableSection> mSections;

    /**
     * Null until the first beginSection, so calling addRow before it throws NullPointerException.
     */
    private PresentableSection mCurrentSection;

    public PresentableBuilder(Context context) {
        mContext = context;
        mSections = new ArrayList<>();
    }

    public String toJson() {
        return toJson(mSections);
    }

    /**
     * Returns the builder's own list, so later builder calls still change what the caller holds.
     */
    public List<PresentableSection> toSections() {
        return mSections;
    }

    private static String toJson(List<PresentableSection> sections) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(sections);
    }

    public PresentableBuilder beginSection(int titleResId, String cost) {
        mCurrentSection = new PresentableSection(mContext.getString(titleResId), cost);
        mSections.add(mCurrentSection);

        return this;
    }

    public PresentableBuilder beginSection(int titleResId, int resId, String cost) {
        mCurrentSection = new PresentableSection(mContext.getString(titleResId), mContext.getString(resId), cost);
        mSections.add(mCurrentSection);

        return this;
    }

    public PresentableBuilder addRow(int resId, String title, String cost) {
        PresentableSection.Row row = new PresentableSection.Row(mContext.getString(resId), title, cost);
        mCurrentSection.addRow(row);

        return this;
    }

    public PresentableBuilder addRow(String header, String price) {
        // A row added this way has no identifier of its own.
        PresentableSection.Row row = new PresentableSection.Row(header, price, "");
        mCurrentSection.addRow(row);

        return this;
    }
}

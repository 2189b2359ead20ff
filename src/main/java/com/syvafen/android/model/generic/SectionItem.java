package com.syvafen.android.model.generic;

/**
 * A section header row of a generic list: its title (none hides it); its type string is always
 * "section".
 */
public class SectionItem implements ItemType {
    private final String mTitle;

    public SectionItem(String title) {
        mTitle = title;
    }

    @Override
    public String getType() {
        return "section";
    }

    public String getTitle() {
        return mTitle;
    }
}

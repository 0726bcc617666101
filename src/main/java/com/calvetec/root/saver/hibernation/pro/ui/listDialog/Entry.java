package com.calvetec.root.saver.hibernation.pro.ui.listDialog;

/**
 * One row of DefaultListDialog: a section header when it has no id, an item otherwise.
 */
public class Entry {
    private String mId;
    private String mTitle;

    public Entry(String title) {
        mTitle = title;
    }

    public Entry(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isHeader() {
        return mId == null;
    }
}

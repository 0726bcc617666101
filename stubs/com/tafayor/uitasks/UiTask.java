/*
 * Stand-in for the maker's UI-task library com.tafayor.uitasks (not served): one task that
 * UiTaskManager drives through the system's windows, named after the package it works on.
 */
package com.tafayor.uitasks;

public abstract class UiTask {
    protected final String mName;

    protected UiTask(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}

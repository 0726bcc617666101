/*
 * Stand-in for com.tafayor.uitasks.forcestop.ForceStopTask of the maker's UI-task library:
 * force-stops one package through its App-info page.
 */
package com.tafayor.uitasks.forcestop;

import com.tafayor.uitasks.UiTask;

public class ForceStopTask extends UiTask {

    public ForceStopTask(String packageName) {
        super(packageName);
    }
}

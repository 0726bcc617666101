/*
 * Lets a component hand out its ActionParamsDialog listener registry.
 */
package com.calvetec.root.saver.hibernation.pro.prefs;

public interface ActionParamsInterface {
    public ActionParamsDialog listeners();
}

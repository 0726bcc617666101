/*
 * String constants naming the two gesture modes, automatic and manual.
 */
package com.calvetec.root.saver.hibernation.pro.constants;

public interface GestureValues {
    String AUTOMATIC_MODE = "automaticMode";
    String MANUAL_MODE = "manualMode";
}

/*
 * String constants naming two scroll styles and two scroll speed modes.
 */
package com.calvetec.root.saver.hibernation.pro.constants;

public interface ScrollValues {
    String SMOOTH = "smooth";
    String RECYCLING = "recycling";
    String SPEED_CONSTANT = "speedConstant";
    String SPEED_VARIABLE = "speedVariable";
}

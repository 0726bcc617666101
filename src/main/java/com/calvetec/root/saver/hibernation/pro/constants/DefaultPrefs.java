/*
 * Holds compile-time default settings as interface constants: integer scroll speeds, acceleration,
 * deceleration and widget transparency, plus feature flags that all default to false.
 */
package com.calvetec.root.saver.hibernation.pro.constants;

public interface DefaultPrefs {
    boolean AUTOSTART_SERVER_ON_APP_OPENING = false;

    int VERTICAL_SCROLLING_SPEED = 75;
    int HORIZONTAL_SCROLLING_SPEED = 40;
    int WIDGET_TRANSPARENCY = 90;
    int SCROLL_ACCELERATION = 27;
    int SCROLL_DECELERATION = 70;

    boolean INVERT_DIRECTION = false;
    boolean ONE_SHAKE_WIDGET = false;
    boolean SCROLL_ACCELERATION_BY_VOLUME_BUTTONS = false;
}

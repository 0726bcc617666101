/*
 * Declares an empty ShortcutUtil class with no fields or methods.
 */
package com.calvetec.root.saver.hibernation.pro.shortcuts;

public class ShortcutUtil {
}

/*
 * Stand-in for com.tafayor.taflib.helpers.LangHelper of the maker's helper library.
 */
package com.tafayor.taflib.helpers;

public class LangHelper {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

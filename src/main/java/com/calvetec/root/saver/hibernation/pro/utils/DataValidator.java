/*
 * Validates user-entered strings. Null or whitespace-only input fails every check before any
 * pattern runs.
 */
package com.calvetec.root.saver.hibernation.pro.utils;

import android.util.Patterns;

import java.util.regex.Matcher;

public class DataValidator {

  public static boolean isSet(String data){

    if( data == null || data.trim().isEmpty())
      return false;
    return true;
  }

  public static boolean isValidMobile(String number) {
    if( !isSet(number))
      return false;

    // matches() requires the whole string to fit the platform phone pattern, not just a substring
    // of it.
    Matcher m= Patterns.PHONE.matcher(number);
    return m.matches();
  }

  public static boolean isValidMail(String email) {
    if( !isSet(email))
      return false;

    Matcher m= Patterns.EMAIL_ADDRESS.matcher(email);

    return m.matches();
  }

}

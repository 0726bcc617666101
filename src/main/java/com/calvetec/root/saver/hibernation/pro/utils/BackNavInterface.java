package com.calvetec.root.saver.hibernation.pro.utils;

/**
  A listener interface to be implemented by the Activity/Fragment which
  decides whether or not to allow for the current back navigation request
  to be performed.
 */
public interface BackNavInterface {
  /**
    Decides whether or not to allow for the current back navigation request
    to be performed.

    @return false to cancel the current back navigation request and true to
    perform it.
  */
  boolean allowBackPress();
}

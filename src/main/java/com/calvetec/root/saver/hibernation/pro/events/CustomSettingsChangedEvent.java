/*
 * Holds a single package name, fixed when constructed and returned unchanged by getPackage
 * afterward.
 */
package com.calvetec.root.saver.hibernation.pro.events;

public class CustomSettingsChangedEvent{
  private String mPackage="";

  public CustomSettingsChangedEvent(String pkg){
    super();
    mPackage = pkg;
  }

  public String getPackage() {
    return mPackage;
  }

}

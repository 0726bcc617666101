/*
 * Carries one package name, set once by the constructor and read back through getPackage.
 */
package com.calvetec.root.saver.hibernation.pro.events;

public class AppSelectedEvent {
  private String mPackage="";

  public AppSelectedEvent(String pkg){
    super();
    mPackage = pkg;
  }
  public String getPackage() {
    return mPackage;
  }
}

/*
 * Holds an optional package name. The no-argument constructor leaves the field at its initializer
 * value, and getPackage returns it.
 */
package com.calvetec.root.saver.hibernation.pro.events;

public class ExceptionListChangedEvent{
  private String mPackage="";

  public ExceptionListChangedEvent(){
    super();
  }
  public ExceptionListChangedEvent(String pkg){
    super();
    mPackage = pkg;
  }

  public String getPackage() {
    return mPackage;
  }
}

/*
 * Holds an optional package name. The no-argument constructor keeps the field's initializer value,
 * and getPackage returns whichever value was set.
 */
package com.calvetec.root.saver.hibernation.pro.events;

public class TargetAppListChangedEvent{
  private String mPackage="";
  public TargetAppListChangedEvent(){
    super();
  }
  public TargetAppListChangedEvent(String pkg){
    super();
    mPackage = pkg;
  }

  public String getPackage() {
    return mPackage;
  }
}

/*
 * Has no fields, so an instance carries nothing beyond its own class.
 */
package com.calvetec.root.saver.hibernation.pro.events;

public class RestartAppEvent {
  public RestartAppEvent(){
    super();
  }
}

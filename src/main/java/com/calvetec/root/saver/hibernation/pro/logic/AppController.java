/*
 * Contract for an upgrader, an ad helper, start and sleep constraint checks, and a post method
 * taking a Runnable.
 */
package com.calvetec.root.saver.hibernation.pro.logic;

import com.calvetec.root.saver.hibernation.pro.ad.AdHelper;
import com.calvetec.root.saver.hibernation.pro.pro.Upgrader;

public interface AppController {
 Upgrader upgrader();
 AdHelper adHelper();
 boolean checkStartConstraints();
 boolean checkSleepConstraints();
 void post(Runnable r);
}

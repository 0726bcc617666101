/*
 * Keeps a registry of dismiss listeners and forwards one dialog dismissal to all of them. The
 * registration methods are synchronized and skip a listener equal to one already present, so each
 * appears once. Dispatch takes no lock: the copy-on-write list iterates a snapshot, so listeners
 * may register or unregister during dispatch without disturbing it.
 */
package com.calvetec.root.saver.hibernation.pro.prefs;

import android.content.DialogInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionParamsDialog  {
    private List<ActionParamsDialog.Listener> mListeners  = new CopyOnWriteArrayList<ActionParamsDialog.Listener>();

    public synchronized void clearListeners(){
        mListeners.clear();
    }

    public  synchronized int count(){
        return mListeners.size();
    }


    public synchronized void addListener(ActionParamsDialog.Listener listener) {
        if( ! mListeners.contains(listener))
            mListeners.add(listener);
    }
    public synchronized void removeListener(ActionParamsDialog.Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Calls onDismiss on every listener registered when it starts, in the order they were added.
     */
    public void notifyOnDismissListenerListeners(DialogInterface dialogInterface){
        for (ActionParamsDialog.Listener listener : mListeners){
            listener.onDismiss(dialogInterface);
        }
    }

    public static class Listener{
        public void onDismiss(DialogInterface dialogInterface){

        }
    }

}

/*
 * Stand-in for com.tafayor.tafad.client.AdsClient of the maker's ad SDK. There is no ad network
 * here: the client never becomes ready and has no ads to give.
 */
package com.tafayor.tafad.client;

import android.content.Context;

import com.tafayor.tafad.ads.AdResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsClient {

    public interface Listener {
        void onClientReady();

        void onAdsReady(List<AdResource> ads);
    }

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

    public AdsClient(Context context) {
    }

    public void addListener(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    public boolean isReady() {
        return false;
    }

    public boolean areAdsAvailable() {
        return false;
    }

    public AdResource requestAd() {
        return null;
    }
}

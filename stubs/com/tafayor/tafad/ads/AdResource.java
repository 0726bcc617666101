/*
 * Stand-in for com.tafayor.tafad.ads.AdResource of the maker's ad SDK (not served; no ad network
 * is reachable here): one ad's title, icon and link.
 */
package com.tafayor.tafad.ads;

import android.graphics.drawable.Drawable;

public class AdResource {
    private final String mTitle;
    private final Drawable mIcon;
    private final String mUrl;

    public AdResource(String title, Drawable icon, String url) {
        mTitle = title;
        mIcon = icon;
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getUrl() {
        return mUrl;
    }
}

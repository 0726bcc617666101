/*
 * Stand-in for com.tafayor.tafad.client.AdsViewer of the maker's ad SDK: shows and hides its ad
 * container and binds an ad's title, icon and action to the given views.
 */
package com.tafayor.tafad.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tafayor.tafad.ads.AdResource;

public class AdsViewer {
    private final Context mContext;
    private ViewGroup mContainer;
    private ViewGroup mContent;
    private View mAdView;
    private TextView mTitleView;
    private ImageView mIconView;
    private View mActionButton;

    public AdsViewer(Context context, AdsClient client) {
        mContext = context;
    }

    public void setAdContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setAdContent(ViewGroup content) {
        mContent = content;
    }

    public void setAdView(View view) {
        mAdView = view;
    }

    public void setTitleView(TextView view) {
        mTitleView = view;
    }

    public void setIconView(ImageView view) {
        mIconView = view;
    }

    public void setActionButton(View view) {
        mActionButton = view;
    }

    public void showAd(final AdResource ad) {
        if (mTitleView != null) mTitleView.setText(ad.getTitle());
        if (mIconView != null) mIconView.setImageDrawable(ad.getIcon());
        if (mActionButton != null) {
            mActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }
        ViewGroup parent = mContent != null ? mContent : mContainer;
        if (parent != null && mAdView != null && mAdView.getParent() == null) parent.addView(mAdView);
    }

    public void show() {
        if (mContainer != null) mContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mContainer != null) mContainer.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mContainer != null && mContainer.getVisibility() == View.VISIBLE;
    }

    public void recycle() {
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdView = null;
    }

    public void release() {
        hide();
        recycle();
        mContainer = null;
        mContent = null;
    }
}

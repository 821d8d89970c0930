/*
 * Stand-in for the AdColony SDK's rewarded video (an ad service): show() plays no video; the ad
 * ends at once as watched to the end, reports started and finished to its listener, and hands a
 * successful reward to the V4VC listeners the app registered.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    private AdColonyAdListener mListener = null;

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        mShown = true;
        if (mListener != null) mListener.onAdColonyAdStarted(this);
        AdColonyV4VCReward reward = new AdColonyV4VCReward(true);
        for (AdColonyV4VCListener l : AdColony.sV4VCListeners) l.onAdColonyV4VCReward(reward);
        if (mListener != null) mListener.onAdColonyAdAttemptFinished(this);
    }
}

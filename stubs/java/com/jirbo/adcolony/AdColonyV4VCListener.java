/*
 * Stand-in for the AdColony SDK's rewarded-video listener (an ad service).
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}

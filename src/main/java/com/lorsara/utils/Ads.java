/*
 * Wraps the AppLovin MAX SDK in one shared instance that loads and shows an interstitial and a
 * banner. initLibrary sets up the SDK. After that, the instance from getInstance must load an
 * interstitial before showInterstitial is called, and must be given a banner view before
 * showBanner or hideBanner, since those methods use the stored fields. One listener keeps the
 * interstitial stocked: it reloads after the ad is hidden or fails to display, and it retries
 * failed loads after a growing delay.
 */
package com.lorsara.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.lorsara.R;

import java.util.concurrent.TimeUnit;

public class Ads {
    private static Ads mInstance;
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive failed interstitial loads. A successful load resets it to zero, so the
     * next failure waits 2 seconds again.
     */
    private int retryAttempt;
    private MaxAdView adView;
    private Activity context;
    private MaxAdListener interstitialListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            retryAttempt = 0;
        }
        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            // Retry with exponential backoff, capped at 64 seconds
            retryAttempt++;
            // The delay is 2^min(6, attempts) seconds: the first failure waits 2 s, the third 8 s,
            // and the sixth and later 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow( 2,  Math.min( 6, retryAttempt )  ));
            // new Handler() posts to the looper of the calling thread. The retry reloads whichever
            // interstitial the field holds when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd();
                }
            }, delayMillis);
        }
        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            interstitialAd.loadAd();
        }
        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }
        @Override
        public void onAdHidden(MaxAd maxAd) {
            // Loading again right after the ad is hidden keeps an ad ready for the next
            // showInterstitial.
            interstitialAd.loadAd();

        }
        @Override
        public void onAdClicked(MaxAd maxAd) {

        }

    };

    /**
     * The latest caller's activity becomes the context for later calls, so a destroyed activity
     * is not kept once a new one calls.
     */
    public static Ads getInstance(Activity context) {
        if (mInstance == null) {
            mInstance = new Ads(context);
        }
        mInstance.context = context;
        return mInstance;
    }

    public Ads(Activity context){
        this.context=context;
    }

    public static void initLibrary(Context context){
        AppLovinSdk.getInstance( context ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( context, new  AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final  AppLovinSdkConfiguration configuration) {
            }
        } );
    }

/*
Interstitial Ads
 */
    public Ads loadInterstitialAds(String id){
        // Each call builds a new interstitial with the current activity and the shared listener,
        // replacing the previous one.
        interstitialAd = new MaxInterstitialAd( id, context );
        interstitialAd.setListener(interstitialListener);
        interstitialAd.loadAd();
        return this;
    }
    public Ads showInterstitial(){
        // If no ad has loaded yet, the call does nothing and the show is skipped without notice.
        if(interstitialAd.isReady()){
            interstitialAd.showAd();
        }
        return this;
    }


    public Ads loadBannerAd(MaxAdView adView, MaxAdViewAdListener listener){
        this.adView=adView;
        adView.setListener(listener);
        // The background color is read through the stored activity, so the instance must already
        // hold one.
        adView.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
        adView.loadAd();
        return this;
    }

    public Ads showBanner(){
        adView.setVisibility(View.VISIBLE);
        adView.startAutoRefresh();
        return this;
    }

    public Ads hideBanner(){
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();
        return this;
    }


}

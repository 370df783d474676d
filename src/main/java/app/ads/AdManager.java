/*
 * Loads and shows ads through the ad SDK in four forms: a native ad inserted into a RecyclerView's
 * list, a native ad rendered into an activity's FrameLayout, a banner placed in the activity's
 * banner frame, and an interstitial. Each loader is built with a listener whose callbacks count
 * loads, impressions and failures through AppCountModel and log errors through AppLog. The native
 * and interstitial loaders live in static fields that the callbacks read back, so a later call
 * replaces the loader an earlier listener looks at. showInterstitial works on the interstitial
 * built by setupInterstitial, building it itself when none exists.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATShowConfig;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.telnetia.app.R;
import com.telnetia.app.billing.BillingUtils;
import com.telnetia.app.models.data.settings.AppCountModel;

import app.log.AppLog;
import app.util.PrefsStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {

    /**
     * Loader for the list ad; reassigned on every addNativeAdToRecyclerView call and read back
     * inside its own load callback.
     */
    private static ATNative recyclerNative;
    /**
     * Loader for the ad placed in an activity frame; same reassign-then-read pattern as
     * recyclerNative.
     */
    private static ATNative activityNative;

    /**
     * Single shared interstitial; built by setupInterstitial, used by showInterstitial and
     * reloaded after each show.
     */
    private static ATInterstitial interstitialAd;

    // ----------------------------------------------
    // Add NativeAd to RecyclerView
    // ----------------------------------------------
    public static void addNativeAdToRecyclerView(final Context context, List<Object> listData, RecyclerView.Adapter adapterCallback, final int positionAds) {
        // Returning here leaves recyclerNative at its previous value, since no new loader is
        // built.
        if (context == null) return;

        // The loader is stored in the static field before the request starts, because the callback
        // below fetches the ad from that field rather than from a local.
        recyclerNative = new ATNative(context, "YOUR_NATIVE_LIST_PLACEMENT_ID", new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                if (context == null) return;
                // Counted as loaded before the readiness check, so a load whose ad is not ready,
                // or is an express ad, still raises the loaded count.
                AppCountModel.incrementAdsLoaded(context);
                // Reads the static field, so if this method ran again before this callback, the ad
                // comes from the newer loader.
                if (recyclerNative != null && recyclerNative.checkAdStatus().isReady()) {
                    if (listData == null) return;
                    NativeAd nativeAd = recyclerNative.getNativeAd();
                    if (nativeAd == null) return;
                    // Only impressions are counted; clicks and video events are left empty.
                    nativeAd.setNativeEventListener(new ATNativeEventListener() {
                        @Override
                        public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
                            if (context != null)
                                AppCountModel.incrementAdsShowed(context);
                        }

                        @Override
                        public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
                        }

                        @Override
                        public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                        }

                        @Override
                        public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                        }

                        @Override
                        public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                        }
                    });
                    // Express ads pass through the counters but are never put into the list.
                    if (!nativeAd.isNativeExpress()) {
                        // Falls back to the top when the list is too short: with positionAds 5, a
                        // list of 10 gets the ad at index 5, a list of 3 gets it at index 0.
                        int index = listData.size() >= positionAds ? positionAds : 0;
                        listData.add(index, nativeAd);
                        // listData must be the list the adapter reads, so that this single-row
                        // insert notice matches the list's new contents.
                        adapterCallback.notifyItemInserted(index);
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError e) {
                // Every failure is counted; the error text is logged only when the SDK passes a
                // non-null error.
                if (context != null)
                    AppCountModel.incrementAdsFailed(context);
                if (e != null)
                    AppLog.info("Dev_test: ADS: Topon: addNativeAdToRecyclerView: adRequestError %s", e.getFullErrorInfo());
            }
        });
        // The request starts after the listener is attached; the outcome arrives only through the
        // callbacks above.
        recyclerNative.makeAdRequest();
    }

    // ----------------------------------------------
    // Add NativeAd to FrameLayout
    // ----------------------------------------------
    public static void addNativeAdToView(final Context context, final Activity activity, final int nativeAdFrame) {
        // Replaces the shared activity loader; nativeAdFrame must be the id of a FrameLayout in
        // the activity's current layout.
        activityNative = new ATNative(context, "YOUR_NATIVE_VIEW_PLACEMENT_ID", new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                if (activity == null) return;
                if (context == null) return;
                AppCountModel.incrementAdsLoaded(context);
                AppLog.info("Dev_test: ADS: Topon: addNativeAdToView: onNativeAdLoaded ");
                // Same readiness check as the list ad, again reading the shared field.
                if (activityNative != null && activityNative.checkAdStatus().isReady()) {
                    NativeAd nativeAd = activityNative.getNativeAd();
                    if (nativeAd == null) return;
                    nativeAd.setNativeEventListener(new ATNativeEventListener() {
                        @Override
                        public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
                            // Impressions here are counted against the activity, while loads and
                            // failures use the context.
                            if (activity != null)
                                AppCountModel.incrementAdsShowed(activity);
                            AppLog.info("Dev_test: ADS: Topon: addNativeAdToView: onAdImpressed ");
                        }

                        @Override
                        public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {
                        }

                        @Override
                        public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                        }

                        @Override
                        public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                        }

                        @Override
                        public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                        }
                    });
                    // Inflates the ad item layout, whose root NativeAdViewHolder casts to the ad
                    // view, binds the ad into it, then clears the frame so only this ad shows
                    // there.
                    if (!nativeAd.isNativeExpress() && activity != null && context != null) {
                        View data = LayoutInflater.from(context).inflate(R.layout.item_match_ad_topon, null, false);
                        new NativeAdViewHolder(context, data).bindNativeAd(nativeAd);
                        FrameLayout nativeAdLayout = activity.findViewById(nativeAdFrame);
                        nativeAdLayout.removeAllViews();
                        nativeAdLayout.addView(data);
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError e) {
                if (context != null)
                    AppCountModel.incrementAdsFailed(context);
                if (e != null)
                    AppLog.info("Dev_test: ADS: Topon: addNativeAdToView: adRequestError %s", e.getFullErrorInfo());
            }
        });
        activityNative.makeAdRequest();
    }

    // ----------------------------------------------
    // BANNER
    // ----------------------------------------------

    public static ATBannerView setupBanner(final Activity activity, String activityName) {
        // With no activity nothing is built and null is returned; otherwise the returned banner
        // has already started loading.
        if (activity != null) {
            final ATBannerView bannerView = new ATBannerView(activity);
            // "ACTIVITY_HOME" picks the home placement and any other name picks the general one;
            // activityName must be non-null because equals is called on it.
            if (activityName.equals("ACTIVITY_HOME")) {
                bannerView.setPlacementId("YOUR_HOME_BANNER_PLACEMENT_ID");
            } else {
                bannerView.setPlacementId("YOUR_BANNER_PLACEMENT_ID");
            }
            // Starts at full screen width in pixels with wrapped height; once loaded it is
            // re-added with MATCH_PARENT params inside the banner frame.
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

            bannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    // The activity must contain R.id.banner_framelayout; its old children are
                    // removed first, so each load replaces the previous banner.
                    if (activity == null) return;
                    AppCountModel.incrementAdsLoaded(activity);
                    FrameLayout bannerFrameLayout = activity.findViewById(R.id.banner_framelayout);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    bannerFrameLayout.removeAllViews();
                    bannerFrameLayout.addView(bannerView, layoutParams);
                }

                @Override
                public void onBannerFailed(AdError s) {
                    if (activity != null)
                        AppCountModel.incrementAdsFailed(activity);
                    if (s != null)
                        AppLog.info("Dev_test: ADS: Topon: setupBanner: adRequestError %s", s.getFullErrorInfo());
                }

                @Override
                public void onBannerClicked(ATAdInfo adInfo) {
                }

                @Override
                public void onBannerShow(ATAdInfo adInfo) {
                    // Each banner show adds one impression to the shared counters.
                    if (activity != null)
                        AppCountModel.incrementAdsShowed(activity);
                }

                @Override
                public void onBannerClose(ATAdInfo adInfo) {
                    // On close the banner is detached from whatever parent holds it, leaving the
                    // frame empty.
                    if (bannerView != null)
                        if (bannerView.getParent() != null)
                            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo adInfo) {
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                }
            });

            // Extra size hints for the SDK, set before loadAd: the screen width minus 5 pixels,
            // and a fixed height value of 60.
            Map<String, Object> localMap = new HashMap<>();
            localMap.put("key_width", activity.getResources().getDisplayMetrics().widthPixels - 5);
            localMap.put("key_height", 60);

            bannerView.setLocalExtra(localMap);
            // loadAd only starts the request; the banner enters the frame in onBannerLoaded.
            bannerView.loadAd();
            return bannerView;
        }
        return null;
    }

    // -------------------------------------------------
    // INTERSTITIAL
    // -------------------------------------------------

    public static void setupInterstitial(final Context context) {

        if (context != null) {

            // Each call replaces the shared interstitial with a new instance and listener.
            interstitialAd = new ATInterstitial(context, "YOUR_INTERSTITIAL_PLACEMENT_ID");

            interstitialAd.setAdListener(new ATInterstitialListener() {

                @Override
                public void onInterstitialAdLoaded() {
                    // A load is only counted and logged; showing happens in showInterstitial.
                    if (context != null)
                        AppCountModel.incrementAdsLoaded(context);
                    AppLog.info("Dev_test: ADS: Topon: setupInterstitial: onAdLoaded ");
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    if (context != null)
                        AppCountModel.incrementAdsFailed(context);
                    if (adError != null)
                        AppLog.info("Dev_test: ADS: Topon: setupInterstitial: onInterstitialAdLoadFail %s", adError.getFullErrorInfo());
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo adInfo) {
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo adInfo) {
                    // After a show the date is saved, the impression counted, and the next ad
                    // requested, so a later showInterstitial call can find one ready.
                    PrefsStore.saveLastShowDate(context);
                    AppCountModel.incrementAdsShowed(context);
                    interstitialAd.load();
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo adInfo) {
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo adInfo) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {

                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    // Video errors raise the same failed counter as load failures.
                    if (context != null)
                        AppCountModel.incrementAdsFailed(context);
                    if (adError != null)
                        AppLog.info("Dev_test: ADS: Topon: setupInterstitial: onInterstitialAdVideoError %s", adError.getFullErrorInfo());
                }
            });

            // First load, issued once the listener is attached.
            interstitialAd.load();
        }
    }

    /**
     * Sets the interstitial up when no setup ran yet. The context must be an Activity because of
     * the cast below.
     */
    public static void showInterstitial(final Context context) {

        if (context != null) {
            if (interstitialAd == null) setupInterstitial(context);

            // When the ad is ready but PrefsStore declines, nothing happens and the loaded ad
            // stays for a later call; when not ready, another load is requested instead.
            if (interstitialAd.isAdReady()) {
                if (PrefsStore.shouldShowInterstitial(context)) {
                    ATShowConfig showConfig = new ATShowConfig.Builder().build();
                    interstitialAd.show((Activity) context, showConfig);
                }
            } else {
                interstitialAd.load();
            }

        }
    }

    /** Ads are blocked (hidden) once the store reports a purchase; the tag names the asking place. */
    public static boolean shouldBlockAds(Context context, String tag) {
        return BillingUtils.isPurchased(context);
    }

    /** A list row beside the ads was touched; logged with the ad counters' log. */
    public void onHolderTouched(RecyclerView.ViewHolder holder) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not bound to
        // an adapter item.
        AppLog.info("Dev_test: ADS: row touched at %s", holder.getAdapterPosition());
    }

}

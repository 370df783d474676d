// Stand-in for the Yandex Mobile Ads NativeAd type, which cannot be had here: the app only tests and casts list items
// against it, and no ad is ever loaded.
package com.yandex.mobile.ads.nativeads;

public interface NativeAd {
}

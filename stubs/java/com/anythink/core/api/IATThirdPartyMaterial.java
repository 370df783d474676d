// Stand-in for the AnyThink (TopOn) ad SDK, which cannot be had here: it loads no ad.
package com.anythink.core.api;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface IATThirdPartyMaterial {
    String getTitle();

    String getDescriptionText();

    String getCallToActionText();

    String getIconImageUrl();

    String getMainImageUrl();

    int getMainImageWidth();

    int getMainImageHeight();

    List<String> getImageUrlList();

    View getAdIconView();

    View getAdMediaView(ViewGroup parent);

    View getAdLogoView();

    Bitmap getAdLogo();

    String getAdChoiceIconUrl();

    String getAdFrom();

    String getDomain();

    String getWarning();
}

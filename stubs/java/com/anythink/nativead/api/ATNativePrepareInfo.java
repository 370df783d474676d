// Stand-in for the AnyThink (TopOn) ad SDK, which cannot be had here: it loads no ad.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class ATNativePrepareInfo {
    private View titleView, descView, ctaView, iconView, mainImageView, adLogoView, adFromView, domainView, warningView;
    private FrameLayout.LayoutParams choiceViewLayoutParams;
    private List<View> clickViewList;

    public void setTitleView(View v) { titleView = v; }

    public void setDescView(View v) { descView = v; }

    public void setCtaView(View v) { ctaView = v; }

    public void setIconView(View v) { iconView = v; }

    public void setMainImageView(View v) { mainImageView = v; }

    public void setAdLogoView(View v) { adLogoView = v; }

    public void setAdFromView(View v) { adFromView = v; }

    public void setDomainView(View v) { domainView = v; }

    public void setWarningView(View v) { warningView = v; }

    public void setChoiceViewLayoutParams(FrameLayout.LayoutParams p) { choiceViewLayoutParams = p; }

    public void setClickViewList(List<View> views) { clickViewList = views; }
}

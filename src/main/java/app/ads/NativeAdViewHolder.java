/*
 * Fills one self-rendered native ad layout from an ad's material and registers it with the ad SDK.
 * The constructor looks up the child views once; bindNativeAd then shows or hides each slot by
 * whether the material supplies text, a view or an image URL, gathers the filled views into a
 * click list and a prepare-info object, and finally renders and prepares the ad on the root ad
 * view. Containers are cleared and ad-supplied views detached from old parents before adding, so
 * binding again replaces old content. ImageStripView lays several main images side by side.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.telnetia.app.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Root of the item, obtained by casting itemView; it receives both the render and the prepare
     * calls.
     */
    private final ATNativeAdView adView;
    /**
     * Inner layout holding every slot; passed to renderAdContainer together with adView.
     */
    private final View selfRenderView;

    private final TextView titleView;
    private final TextView descView;
    private final TextView ctaButton;
    private final TextView adFromView;
    private final FrameLayout iconContainer;
    private final FrameLayout mainImageContainer;
    private final FrameLayout logoContainer;
    private final ATNativeImageView logoImage;
    private final TextView domainView;
    private final TextView warningView;
    /**
     * Used to build image views at bind time and to convert dp sizes.
     */
    private final Context context;

    /**
     * itemView must be an ATNativeAdView holding native_selfrender_view and the slot ids below; a
     * different root makes the cast throw ClassCastException.
     */
    public NativeAdViewHolder(Context context, View itemView) {
        super(itemView);
        this.adView = (ATNativeAdView) itemView;

        // Find the self-rendering view
        selfRenderView = adView.findViewById(R.id.native_selfrender_view);

        titleView = selfRenderView.findViewById(R.id.native_ad_title);
        descView = selfRenderView.findViewById(R.id.native_ad_desc);
        ctaButton = selfRenderView.findViewById(R.id.native_ad_install_btn);
        adFromView = selfRenderView.findViewById(R.id.native_ad_from);
        iconContainer = selfRenderView.findViewById(R.id.native_ad_image);
        mainImageContainer = selfRenderView.findViewById(R.id.native_ad_content_image_area);
        logoImage = selfRenderView.findViewById(R.id.native_ad_logo);
        logoContainer = selfRenderView.findViewById(R.id.native_ad_logo_container);
        domainView = selfRenderView.findViewById(R.id.native_ad_domain);
        warningView = selfRenderView.findViewById(R.id.native_ad_warning);
        this.context = context;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void bindNativeAd(NativeAd nativeAd) {
        ATNativePrepareInfo prepareInfo = new ATNativePrepareInfo();
        IATThirdPartyMaterial material = nativeAd.getAdMaterial();
        List<View> clickViews = new ArrayList<>();

        // Set title
        String title = material.getTitle();
        // A null or empty title hides the view with GONE and keeps it out of both the click list
        // and the prepare info; description, call to action, domain and warning follow the same
        // pattern.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            prepareInfo.setTitleView(titleView);
            clickViews.add(titleView);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Set description
        String desc = material.getDescriptionText();
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
            prepareInfo.setDescView(descView);
            clickViews.add(descView);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        // Set icon
        View adIconView = material.getAdIconView();
        String iconUrl = material.getIconImageUrl();

        // Cleared first so a second bind does not stack a new icon beside the old one.
        iconContainer.removeAllViews();
        ATNativeImageView iconImage = new ATNativeImageView(context);

        // Priority is the ad's own icon view, then an image loaded from the icon URL; with neither
        // the container is INVISIBLE, keeping its space where other slots use GONE.
        if (adIconView != null) {
            // A view can have only one parent, so addView would throw IllegalStateException if the
            // ad's view were still attached elsewhere.
            if (adIconView.getParent() != null) {
                ((ViewGroup) adIconView.getParent()).removeView(adIconView);
            }
            iconContainer.addView(adIconView);
            prepareInfo.setIconView(adIconView);
            clickViews.add(adIconView);
            iconContainer.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(iconUrl)) {
            iconContainer.addView(iconImage);
            iconImage.setImage(iconUrl);
            prepareInfo.setIconView(iconImage);
            clickViews.add(iconImage);
            iconContainer.setVisibility(View.VISIBLE);
        } else {
            iconContainer.setVisibility(View.INVISIBLE);
        }

        // Set call to action
        String cta = material.getCallToActionText();
        if (!TextUtils.isEmpty(cta)) {
            ctaButton.setText(cta);
            prepareInfo.setCtaView(ctaButton);
            clickViews.add(ctaButton);
            ctaButton.setVisibility(View.VISIBLE);
        } else {
            ctaButton.setVisibility(View.GONE);
        }

        // Set main image
        View mediaView = material.getAdMediaView(mainImageContainer);
        List<String> imageUrlList = material.getImageUrlList();
        int mainImageHeight = material.getMainImageHeight();
        int mainImageWidth = material.getMainImageWidth();
        int padding = 10;
        // Available width is the screen width minus 10 dp; at 1080 px and density 3 that is 1080 -
        // 30 = 1050.
        int width = context.getResources().getDisplayMetrics().widthPixels - dpToPx(context, padding);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only wider-than-tall images keep their own ratio: 1200x628 at width 1050 gives
        // 1050*628/1200 = 549; any other shape or unknown size uses 1050*600/1024 = 615.
        if (mainImageWidth > 0 && mainImageHeight > 0 && mainImageWidth > mainImageHeight) {
            int finalHeight = width * mainImageHeight / mainImageWidth;
            layoutParams.width = width;
            layoutParams.height = finalHeight;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = width * 600 / 1024;
        }
        mainImageContainer.removeAllViews();

        // Priority is the media view, then a strip when there are two or more image URLs, then a
        // single main image URL; with none the area is hidden.
        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            // The media view is centered with the computed size but, unlike the image branches, is
            // not added to the click list.
            layoutParams.gravity = Gravity.CENTER;
            mediaView.setLayoutParams(layoutParams);
            mainImageContainer.addView(mediaView, layoutParams);
            mainImageContainer.setVisibility(View.VISIBLE);
        } else if (imageUrlList != null && imageUrlList.size() > 1) {
            // The strip ignores the computed layoutParams; each of its images sets its own height.
            ImageStripView imgListView = new ImageStripView(context);
            imgListView.loadImages(imageUrlList, mainImageWidth, mainImageHeight);
            prepareInfo.setMainImageView(imgListView);

            int stripWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int stripHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            mainImageContainer.addView(imgListView, new FrameLayout.LayoutParams(stripWidth, stripHeight));
            clickViews.add(imgListView);
            mainImageContainer.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(material.getMainImageUrl())) {
            ATNativeImageView mainImageView = new ATNativeImageView(context);
            mainImageView.setImage(material.getMainImageUrl());
            mainImageView.setLayoutParams(layoutParams);
            mainImageContainer.addView(mainImageView, layoutParams);

            prepareInfo.setMainImageView(mainImageView);
            clickViews.add(mainImageView);
            mainImageContainer.setVisibility(View.VISIBLE);
        } else {
            mainImageContainer.removeAllViews();
            mainImageContainer.setVisibility(View.GONE);
        }

        // Set ad logo
        View adLogoView = material.getAdLogoView();
        // An ad-supplied logo view goes into logoContainer; otherwise the container is hidden and
        // logoImage falls back to the choice icon URL, then the logo bitmap, and only these
        // fallbacks are registered as the logo view.
        if (adLogoView != null) {
            logoContainer.setVisibility(View.VISIBLE);
            logoContainer.removeAllViews();
            if (adLogoView.getParent() != null) {
                ((ViewGroup) adLogoView.getParent()).removeView(adLogoView);
            }
            logoContainer.addView(adLogoView);
        } else {
            logoContainer.setVisibility(View.GONE);

            String adChoiceIconUrl = material.getAdChoiceIconUrl();
            Bitmap adLogoBitmap = material.getAdLogo();

            if (!TextUtils.isEmpty(adChoiceIconUrl)) {
                logoImage.setImage(adChoiceIconUrl);
                logoImage.setVisibility(View.VISIBLE);
                prepareInfo.setAdLogoView(logoImage);
            } else if (adLogoBitmap != null) {
                logoImage.setImageBitmap(adLogoBitmap);
                logoImage.setVisibility(View.VISIBLE);
                prepareInfo.setAdLogoView(logoImage);
            } else {
                logoImage.setImageBitmap(null);
                logoImage.setVisibility(View.GONE);
            }
        }

        // A 40x10 dp box at the bottom right is handed to the prepare info as the choice view's
        // layout, whichever logo branch ran.
        int logoSizeW = dpToPx(context, 40);
        int logoSizeH = dpToPx(context, 10);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoSizeW, logoSizeH);

        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        prepareInfo.setChoiceViewLayoutParams(logoParams);

        // Set ad source
        String adFrom = material.getAdFrom();
        if (!TextUtils.isEmpty(adFrom)) {
            adFromView.setText(adFrom);
            adFromView.setVisibility(View.VISIBLE);
        } else {
            adFromView.setVisibility(View.GONE);
        }
        // The source view is registered even when hidden, and is not a click view.
        prepareInfo.setAdFromView(adFromView);

        // Set other fields
        String domain = material.getDomain();
        if (!TextUtils.isEmpty(domain)) {
            domainView.setVisibility(View.VISIBLE);
            domainView.setText(domain);
            clickViews.add(domainView);
            prepareInfo.setDomainView(domainView);
        } else {
            domainView.setVisibility(View.GONE);
        }

        String warning = material.getWarning();
        if (!TextUtils.isEmpty(warning)) {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(warning);
            clickViews.add(warningView);
            prepareInfo.setWarningView(warningView);
        } else {
            warningView.setVisibility(View.GONE);
        }
        // Set click views
        prepareInfo.setClickViewList(clickViews);

        // Render ad
        nativeAd.renderAdContainer(adView, selfRenderView);
        // prepare runs after renderAdContainer, on the same root view, with the prepare info and
        // click list built above.
        nativeAd.prepare(adView, prepareInfo);
    }

    // Class for displaying a list of images in strips
    public static class ImageStripView extends LinearLayout {
        /**
         * Pixel padding applied on all four sides of each image, from 5 dp.
         */
        int padding;

        public ImageStripView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            padding = dpToPx(context, 5);
        }

        public void loadImages(List<String> imgUrls, int mainImageWidth, int mainImageHeight) {
            // Old images are removed first; an empty list adds nothing, and since imgCount is only
            // divided by inside the loop, a zero count never divides.
            removeAllViews();
            int imgCount = imgUrls.size();

            for (String url : imgUrls) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                ATNativeImageView iv = new ATNativeImageView(getContext());
                iv.setImage(url);
                iv.setPadding(padding, padding, padding, padding);
                // Default height splits the screen-based height across the images: 3 images on a
                // 1080 px screen give 1080*600/3/1024 = 210.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        screenWidth * 600 / imgCount / 1024
                );
                // Known dimensions override the default, evaluated left to right in integers: 2
                // images of 1200x628 on 1080 px give 1080*628/2/1200 = 282.
                if (mainImageWidth > 0 && mainImageHeight > 0) {
                    params.height = screenWidth * mainImageHeight / imgCount / mainImageWidth;
                }

                // With equal weights and MATCH_PARENT width, the images end up sharing the row
                // width equally.
                params.weight = 1.0f;
                addView(iv, params);
            }
        }
    }
}

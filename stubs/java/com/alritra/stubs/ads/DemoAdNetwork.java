/*
 * Loads and shows are answered by posting the chosen callback to the main-thread handler, so a
 * listener is never called from inside the load or show call itself. The banner and native-feed
 * fields keep only the most recent view, so bannerHide and nativeFeedHide act on the latest load
 * alone and do nothing before one. Each loaded interstitial listener is stored under its slot id
 * and removed by showInterstitial, so one load allows one show; a second load of the same id
 * replaces the first listener.
 */
package com.alritra.stubs.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ads.tuyooads.channel.config.AdConfig;
import com.ads.tuyooads.listener.BannerListener;
import com.ads.tuyooads.listener.InterstitialListener;
import com.ads.tuyooads.listener.NativeFeedListener;
import com.ads.tuyooads.sdk.AdSdk;
import com.ads.tuyooads.sdk.SdkBanner;
import com.ads.tuyooads.sdk.SdkInterstitial;
import com.ads.tuyooads.sdk.SdkNativeFeed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an ad network SDK (ad networks are outside services and are not rebuilt here).
 * It answers on the main thread, as ad network SDKs do, and fills every slot with a plain text
 * view, except by the slot id: "nofill" fails the load, "silent" never answers the load; an
 * interstitial's show reports shown and then closed, but "noshow" never answers the show and
 * "playerror" reports a playback error. A filled view reports its impression when attached,
 * its click when clicked, and collapse (banner) or close (native feed) when detached.
 */
public class DemoAdNetwork implements AdSdk, SdkBanner, SdkNativeFeed, SdkInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, InterstitialListener> interstitials = new HashMap<>();
    private View banner;
    private View nativeFeed;

    @Override
    public void loadBanner(final Activity activity, AdConfig config, final String slotId, final BannerListener listener) {
        answer(slotId, new Runnable() {
            @Override
            public void run() {
                banner = adView(activity, slotId, new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerImpression();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerCollapsed();
                    }
                });
                listener.onBannerLoaded(banner);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onBannerFailed("No fill.", 3);
            }
        });
    }

    @Override
    public void nativeFeedLoad(final Activity activity, AdConfig config, final String slotId, final NativeFeedListener listener) {
        answer(slotId, new Runnable() {
            @Override
            public void run() {
                nativeFeed = adView(activity, slotId, new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeFeedImpression();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeFeedClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeFeedClosed();
                    }
                });
                listener.onNativeFeedLoadSuccess(nativeFeed);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onNativeFeedLoadFailed("No fill.", 3);
            }
        });
    }

    @Override
    public void loadInterstitial(Activity activity, AdConfig config, final String slotId, final InterstitialListener listener) {
        answer(slotId, new Runnable() {
            @Override
            public void run() {
                interstitials.put(slotId, listener);
                listener.onInterstitialLoaded();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialFailed("No fill.", 3);
            }
        });
    }

    @Override
    public void showInterstitial(Activity activity, final String slotId) {
        final InterstitialListener listener = interstitials.remove(slotId);
        if (listener == null || slotId.contains("noshow")) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (slotId.contains("playerror")) {
                    listener.onInterstitialPlaybackError("Playback failed.", 5);
                } else {
                    listener.onInterstitialShown();
                    listener.onInterstitialClosed();
                }
            }
        });
    }

    @Override
    public void bannerHide() {
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    @Override
    public void nativeFeedHide() {
        if (nativeFeed != null) {
            nativeFeed.setVisibility(View.GONE);
        }
    }

    private void answer(String slotId, Runnable fill, Runnable noFill) {
        if (!slotId.contains("silent")) {
            handler.post(slotId.contains("nofill") ? noFill : fill);
        }
    }

    private static View adView(Activity activity, String slotId, final Runnable impression, final Runnable click, final Runnable close) {
        TextView view = new TextView(activity);
        view.setText("Ad " + slotId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.run();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                impression.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                close.run();
            }
        });
        return view;
    }
}

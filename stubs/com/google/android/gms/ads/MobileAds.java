// Stand-in for AdMob's entry point: not the real SDK. Its one rewarded video plays as a plain dialog
// with "Close" and "Visit advertiser" buttons; the video counts as watched as soon as it shows.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    private static final String TAG = "MobileAds";
    private static VideoAd rewardedVideo;

    /**
     * Only logs the app ID, while the SDK's initialize starts the ads SDK with it.
     */
    public static void initialize(Context context, String appId) {
        Log.d(TAG, "initialize: " + appId);
    }

    /**
     * Always the same instance; the latest context given is the one its video shows on.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideo == null) {
            rewardedVideo = new VideoAd();
        }
        rewardedVideo.context = context;
        return rewardedVideo;
    }

    private static class VideoAd implements RewardedVideoAd {
        private Context context;
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private Dialog dialog;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            // The ad unit and request are only logged and every load succeeds, so
            // onRewardedVideoAdFailedToLoad is never called, unlike the SDK, which reports no fill
            // or network errors through it.
            Log.d(TAG, "loadAd: " + adUnitId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            final Dialog shown = new Dialog(context);
            dialog = shown;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(context);
            text.setText("Video ad");
            layout.addView(text);
            Button close = new Button(context);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shown.dismiss();
                }
            });
            layout.addView(close);
            Button visit = new Button(context);
            visit.setText("Visit advertiser");
            visit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRewardedVideoAdLeftApplication();
                    }
                    shown.dismiss();
                }
            });
            layout.addView(visit);
            shown.setContentView(layout);
            shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    dialog = null;
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed();
                    }
                }
            });
            shown.show();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened();
                        listener.onRewardedVideoStarted();
                        listener.onRewardedVideoCompleted();
                        listener.onRewarded(new RewardItem() {
                        });
                    }
                }
            });
        }

        /**
         * Empty here, and pause is too; the SDK pauses and resumes the ad along with the activity.
         */
        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }

        /**
         * Drops the listener and the loaded ad; a video still open closes silently.
         */
        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}

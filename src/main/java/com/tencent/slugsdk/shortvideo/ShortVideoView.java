/*
 * Full-screen short-video container that places a ShortVideoTabView under a back button and ties
 * it to the host activity. The constructor records a start time, sets up the image loader and
 * reports an "enter" event. destroy, which the back button also calls, tears down the tab view,
 * removes this view from its parent, reports a "leave" event with the seconds spent, and resets
 * shared config. The static shortVideoView holds the most recently created instance, so outside
 * lifecycle code can reach it and forward pause and resume to the current video.
 */
package com.tencent.slugsdk.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.shortvideo.http.ShortVideoRequest;
import com.tencent.slugsdk.util.ImageLoaderUitl;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

public class ShortVideoView extends RelativeLayout {
    private ShortVideoTabView tabCommonView;
    /**
     * Set by getShortVideoView to the newest instance; destroy clears it only when it still points
     * at the instance being destroyed.
     */
    public static ShortVideoView shortVideoView;
    private ViewGroup layoutView;
    private Context context;
    private Activity act;
    private static final String TAG = "ShortVideoView";

    /**
     * Uptime at creation, used to work out the time on screen that the "leave" report carries.
     */
    private long shortVideoBeginTime;

    public static ShortVideoView getShortVideoView(Context context, ViewGroup layoutView, Activity act) {
        shortVideoView = new ShortVideoView(context, layoutView, act);
        return shortVideoView;
    }

    public ShortVideoView(Context context, ViewGroup layoutView, Activity act) {
        super(context);
        SlugLog.i(TAG, "start SlugShortVideoView");
        // Any exception in setup is logged and the view stays partly built.
        try {
            this.context = context;
            this.layoutView = layoutView;
            this.act = act;
            this.shortVideoBeginTime = SystemClock.uptimeMillis();
            ImageLoaderUitl.getmInstance().init(context);
            tabCommonView = new ShortVideoTabView(context, ShortVideoView.this, 0);
            RelativeLayout.LayoutParams mainParams = SlugUtil.getRelativeMatchLayoutParams();
            addView(tabCommonView, mainParams);
            initBackBtton();
            // The click listener only logs, and it keeps taps on empty areas of this view from
            // passing to views underneath.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SlugLog.i(TAG, "ShortVideoView click");
                }
            });
            ShortVideoRequest.userReportGet("enter", ShortVideoConfig.getInstance().getShareTag(), "", "", "", null);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void initBackBtton() {
        try {
            SlugLog.i(TAG, "start initBackBtton");
            // The back button is 15x19 dp, pinned to the top-left corner with 25 dp and 11 dp
            // margins.
            Button mlivevideo_btngoback = new Button(context);
            mlivevideo_btngoback.setText("");
            mlivevideo_btngoback.setBackgroundResource(R.drawable.slugsdk_svideo_btn_back);
            LayoutParams mlivevideo_btnBackParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mlivevideo_btnBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mlivevideo_btnBackParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mlivevideo_btnBackParams.leftMargin = SlugUtil.dpToPx(context, 25);
            mlivevideo_btnBackParams.topMargin = SlugUtil.dpToPx(context, 11);
            mlivevideo_btnBackParams.width = SlugUtil.dpToPx(context, 15);
            mlivevideo_btnBackParams.height = SlugUtil.dpToPx(context, 19);
            mlivevideo_btngoback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    destroy();
                }
            });
            addView(mlivevideo_btngoback, mlivevideo_btnBackParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void destroy() {
        try {
            SlugLog.i(TAG, "start destroy");
            // needExit is read from the tab view before the reference is dropped; the activity is
            // finished only when it is true.
            boolean needExit = false;
            // Without a parent container, nothing is removed and no "leave" event is reported.
            if (layoutView != null) {
                if (tabCommonView != null) {
                    tabCommonView.itemVideoDestroy();
                    removeView(tabCommonView);
                    needExit = tabCommonView.needExit;
                    tabCommonView = null;
                }
                // This removes this instance; the static field is cleared only while it still
                // holds this instance, not a newer one.
                layoutView.removeView(this);
                if (shortVideoView == this) {
                    shortVideoView = null;
                }

                // Elapsed whole seconds since creation, for example 95400 ms gives "95";
                // uptimeMillis does not advance during deep sleep.
                ShortVideoRequest.userReportGet("leave", "", "", Integer.toString((int) ((SystemClock.uptimeMillis() - shortVideoBeginTime) / 1000)), "", null);
                ShortVideoConfig.getInstance().firstEntry = 1;
                ShortVideoConfig.getInstance().state = 0;
                ImageLoaderUitl.getmInstance().unInit();
            }

            if (needExit && act != null) {
                act.finish();
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void sVideoPaused() {
        try {
            SlugLog.i(TAG, "start sVideoPaused");
            // Sets the stop flag before pausing the current video.
            tabCommonView.isStop = true;
            if (tabCommonView.curShortPlayVideo != null) {
                tabCommonView.curShortPlayVideo.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void sVideoStart() {
        try {
            SlugLog.i(TAG, "start sVideoStart");
            tabCommonView.isStop = false;
            // Resuming restarts the current video only when isClickPlaying is true; either way,
            // the stop flag is cleared first.
            if (tabCommonView.curShortPlayVideo != null && tabCommonView.curShortPlayVideo.isClickPlaying()) {
                tabCommonView.curShortPlayVideo.start(false);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}

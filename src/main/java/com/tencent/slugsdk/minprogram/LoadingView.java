/*
 * Shows a spinning loading image and, when loading fails, a blocking error dialog that closes the
 * activity. The constructor stores the most recently created view in a static field and sets its
 * drawable; the static start, cancel, isLoading, showErrorDialog and destroy methods all act on
 * that instance and do nothing when it is null. start and cancel keep the loading flag in step
 * with the rotation animation and the view's visibility, and showError only acts while that flag
 * is true. destroy stops the animation and drops the instance, after which every static call does
 * nothing and isLoading returns false.
 */
package com.tencent.slugsdk.minprogram;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

/**
 * 加载loading
 * 提示信息
 */
public class LoadingView extends ImageView {
    private static final String TAG         = "LoadingView";
    private static final String MESSAGE     = "页面加载失败，请尝试重新打开 ";
    private static final String OK     = "确定";
    private static final String TITLE     = "提示";

    private static LoadingView instance;

    private ObjectAnimator animator;

    private boolean loading;

    private Activity ctx;

    public LoadingView(Activity ctx) {
        super(ctx);
        try {
            this.ctx = ctx;

            instance = this;
            setImageDrawable(SlugUtil.getDrawableResource(ctx, "slugsdk_loading"));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void start() {
        if (instance == null) {
            return;
        }

        try {
            SlugLog.i(TAG, "start loading start");
            // The animator is built once on the first start and reused by later calls: a linear
            // 0-to-360 degree rotation taking 900 ms per turn, restarting indefinitely.
            if (instance.animator == null) {
                ObjectAnimator rotationAnimate = new ObjectAnimator();
                rotationAnimate.setPropertyName("rotation");
                rotationAnimate.setTarget(instance);
                rotationAnimate.setFloatValues(0, 360);
                rotationAnimate.setDuration(900);
                rotationAnimate.setRepeatMode(ObjectAnimator.RESTART);
                rotationAnimate.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimate.setInterpolator(new LinearInterpolator());

                instance.animator = rotationAnimate;
            }
            instance.animator.start();

            instance.loading = true;
            instance.setVisibility(VISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void cancel() {
        try {
            if (instance == null) {
                return;
            }

            // If start has never run there is no animator, so this returns before touching the
            // flag or the visibility.
            if (instance.animator == null) {
                return;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return;
        }

        try {
            if (instance.loading) {
                instance.animator.cancel();
            }

            instance.loading = false;
            instance.setVisibility(INVISIBLE);
        } catch (Exception e) {
            // 隐藏失败时不做处理
        }
    }

    public static void showErrorDialog(final String error) {
        try {
            if (instance == null) {
                return;
            }

            instance.showError(error);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static boolean isLoading() {
        if (instance == null) {
            return false;
        }
        return instance.loading;
    }

    public static void destroy() {
        try {
            cancel();
            instance = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void showError(String error) {
        try {
            // Acts only while loading, so an error arriving after cancel, or after a first dialog,
            // is ignored; cancel clears the flag before the dialog appears.
            if (loading) {
                cancel();

                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);

                    // Consumes every key, including Back, so together with setCancelable(false)
                    // the only way out is the OK button.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // 屏蔽掉，其他key事件
                            return true;
                        }
                    });

                    dialog.setTitle(TITLE)
                            .setMessage(MESSAGE + error)
                            .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ctx.finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                    // If the dialog cannot be built or shown, the activity is finished anyway, the
                    // same outcome as pressing OK.
                    ctx.finish();
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}

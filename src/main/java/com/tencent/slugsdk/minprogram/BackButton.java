/*
 * Provides a draggable floating button that the user can move around the screen and tap to trigger
 * a callback. The constructor decodes the embedded Base64 string into a bitmap sized by screen
 * density, registers the button as its own touch and click listener, and starts it hidden. The
 * most recently constructed button is kept in a static field, and the static show, showDelayed and
 * hide methods act on it, using isShow as their shared visibility flag. Touch handling moves the
 * view during a drag and records whether the gesture counts as a tap, and onClick reads that
 * result to decide whether to forward to the callback.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.tencent.slugsdk.util.SlugLog;

/**
 * 返回悬浮窗
 */
public class BackButton extends ImageButton implements View.OnTouchListener ,View.OnClickListener {
    private static final String TAG           = "BackButton";
    private static final int WEBVIEW_ID       = 1;

    /**
     * Image data for the button face, decoded again each time a button is constructed.
     */
    private static final String BASE64IMG = "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoyODI2NjcyNUZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoyODI2NjcyNkZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjI4MjY2NzIzRkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjI4MjY2NzI0RkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jCVhnAAABENJREFUeNrsndtLk2Ecx99tzhllamQGRe6m6ZVBk4QUNEHvqtGFoHfd1N8U3XS4GF1Z86IhoS9lwSAvRKJ0QdqFzIxU8sCabv1+9Wys2MHNHZ7D9wNfeDcdjN+H533e33vY47DKw0HxUroonZQOSivFQ2mwzOKAEqdsUdYpq5QlygolVU5hS6GNMkTpE9sgP5uUCMUW2xUVcpJyizJg4AioxAiao4Qou5UQ0ksZp5xCbY/FDiVIeV/on1wF/uakTFDuUBpRz2PDNfRTWigf8s0vrgIfvk+5hjpWHD4IukRZoBweRQiPjHuUK6hd1eCj0guU+f9HSi4hE+IoClSX85TTlMVCQnrFnAFqt/vi3mUte/eUfWg7jhrVHK55cy4hARza1oV0j/ePkDOUftSmbvQLBxkhg0V6ElBdXMLBHyEOHFVJATtwsBCvhROFMsAOvCykG7WQhi6naOOBJH2JU3SMQJLunYW0oA7S0MJCPKiDNHhYCK4AykODEzWQCwiBEAAhEAIgBEIAhJSB2+12hEKhgeXl5UBPT4/0V0T5WsgDnWWEw+HB4eFhH7+ORqPffD7fc4wQCWQIId+lb9U1ljFEMi6n37NtOxoIBN5iDpFExujoqJ1IJFIQAhlmCtFBhjZCdJGhhRCdZCgvRDcZSgvRUYayQnSVoaQQnWUoJ0R3GUoJMUGGMkJMkcE0qCBjenp6iNBehvQjxDQZUgsxUYa0QkyVIa0QU2UwUl5T39/fv9vU1OTm7Y2NjZ9er/fZ3t5e0jIAKUdIJBJZSW+3t7c3T01NDfJuDELqxMjICO2l7M/p19x/cB9ighQphfBcQXPGrIlSpD3sNVWK1I2hiVKkP5dlmhQlTi5mSYnqLkWZ0+9Ciq27FKUuUJkgRblLuLpLUfImB52lKHsbkK5SlL5RTkcpyt9KqpsULW621kmKNo8j6CJFqwd2dJCi3SNtqkvR8incfFImJyf7IaTOUmZmZjJSfD7fWdm/N/+i8k1dpSSTSSsYDK76/f4T9DI1Njb2KhaL/ZL5O2v9Sw5oDAGEQAiAEAgBEAIgBELA0YQcoAzScMBC4qiDNMRZyDbqIA3bLCSGOkhDjIV8RR2kYZWFLKEO0rDEQr5QNlGLusMOVlgIP2ocQT3qDjtIpRtDG/1IffsP4SDTqfNwmUNd6sa79LSRfeokRNlFbWoO1zyzQED2kt0Jyg/KVdSopjzlyTyXEGbN+rvyZyfqVBPeUF5mv5FrUfuPlIsW1sitNguUx5RkMSFJ8c+8ivQ51K0qLFIeimnCKiaEOaTMU5qx+6o4rymP8rUZrgIfTAmT6xRepaYRtTwWO5QnlLCobU6Oejc4L6Z1m3LdwmLG5TR93Ge8EFIKUurt+W2UG5Q+SitqXZAt6+/pkFmrhHOF5T4vwZ/zUrrF5N8hZHmK7AZ1hOfbuCg67975csYn0VuU/JOEvwUYAIuLUB1MJrntAAAAAElFTkSuQmCC";

    /**
     * Delay in milliseconds before showDelayed makes the button visible.
     */
    private static final int TIMEOUT         = 3000;

    /**
     * Raw screen coordinates of the previous touch event, used to compute the per-move offset
     * during a drag.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Raw screen coordinates where the current gesture started, compared against the release point
     * to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;

    /**
     * True while the button is shown or a delayed show is pending; hide clears it, which also
     * makes a pending delayed show do nothing.
     */
    private boolean isShow;

    public static Handler backButtonHandler;

    private Context ctx;

    /**
     * Rewritten on every ACTION_UP by onTouch; onClick forwards to the callback only when it is
     * true.
     */
    private boolean isClick;

    private Callback callback;

    public static interface Callback {
        public void onClick(View view);
    }

    public BackButton(Context ctx, Callback callback) {
        super(ctx);
        try {
            // Assigned first so the static methods act on this button, replacing any earlier one,
            // even if later setup throws.
            instance = this;
            this.ctx = ctx;
            isClick = true;

            this.callback = callback;
            // Makes the default ImageButton background fully transparent so only the bitmap is
            // visible.
            getBackground().setAlpha(0);

            byte[] imageBytes = Base64.decode(BASE64IMG, Base64.DEFAULT);
            // Scale factor relative to a density of 3: at density 3.0 the side is
            // (int)(100*1+0.5)=100 px; at 2.0 it is (int)(66.67+0.5)=67 px.
            float dens = ctx.getResources().getDisplayMetrics().density/3;
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            int wh = (int)(100*dens + 0.5f);
            bitmap = Bitmap.createScaledBitmap(bitmap, wh, wh , true);
            setImageBitmap(bitmap);

            setOnTouchListener(this);
            setOnClickListener(this);

            hide(); // 初始化先隐藏掉

        } catch (Exception e) {
            SlugLog.e (TAG, e);
        }
    }

    private static BackButton instance;

    public static void show () {
        if (instance == null) {
            return;
        }

        instance.isShow = true;
        instance.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the button as shown at once, so repeated calls during the wait return early, then
     * posts a show after TIMEOUT on a new Handler bound to the calling thread's Looper; if hide
     * runs before then, isShow is false and the posted task does nothing.
     */
    public static void showDelayed() {
        try {
            if (instance == null) {
                return;
            }
            if (instance.isShow) {
                return;
            }
            instance.isShow = true;

            backButtonHandler = new Handler();
            backButtonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (instance == null) {
                        return;
                    }
                    if (instance.isShow) {
                        show();
                    }
                }
            }, TIMEOUT);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void hide () {
        try {
            if (instance == null) {
                return;
            }

            instance.isShow = false;
            instance.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Reads the full physical display size on every event; ctx must be an Activity, otherwise the
     * cast throws, the exception is logged and the view is not moved.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = (Activity)ctx;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();

                    downX = lastX;
                    downY = lastY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Offset since the previous event rather than since the press, so the view
                    // follows the finger step by step.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    int left   = v.getLeft()   + dx;
                    int top    = v.getTop()    + dy;
                    int right  = v.getRight()  + dx;
                    int bottom = v.getBottom() + dy;

                    // Clamps the shifted rectangle to the screen while keeping its size: with
                    // width 60 at left 10 and dx -30, left becomes -20, so it is reset to 0 and
                    // right to 60.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }

                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }

                    v.layout(left, top, right, bottom);

                    // Updated only after the layout so the next move is measured from this event.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // A release within 5 px of the press on both axes counts as a tap: pressing at
                    // (100,200) and releasing at (104,207) gives dy 7, so isClick becomes false
                    // and the click is suppressed.
                    isClick = Math.abs((int)(event.getRawX()-downX)) > 5 || Math.abs((int)(event.getRawY() - downY)) > 5 ? false : true;
                    break;
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        // Returning false lets the button's own touch handling run after this listener, which
        // produces the click and the press feedback; ACTION_UP is handled here first, so isClick
        // is already set when onClick runs.
        return false; // 防止无点击效果，不要改成true
    }

    /**
     * Drags end with isClick false, so only taps reach the callback; with a null callback the
     * click does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            if (!isClick) {
                return;
            }

            if (callback != null) {
                callback.onClick(v);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}

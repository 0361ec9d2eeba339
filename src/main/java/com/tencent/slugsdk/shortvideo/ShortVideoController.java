/*
 * Inflated controller overlay for the short-video player: it draws the seek bar, time labels,
 * play/pause button and quality list, and reports what the user does through OnStatusListener. The
 * player pushes state in through setSeekTotalTime, setSeekCurrentTime, updatePlayStatus and
 * initDefine; user gestures go back out as playClick, pauseClick, seekTo, switchDefinition and
 * onDefineChange. One Handler with one Runnable hides the control bar 3000 ms after it is shown,
 * and each path that shows or hides the bar posts or cancels that Runnable. Build instances with
 * newInstance so that initView runs; the other constructors only serve layout inflation.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.slugsdk.R;
import com.tencent.slugsdk.SlugWebActivity;
import com.tencent.slugsdk.shortvideo.adapter.DefinitionItemAdapter;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;
import com.tencent.slugsdk.util.AnimationUtil;
import com.tencent.slugsdk.util.NoDoubleClickUtils;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoController extends RelativeLayout {

    private final String TAG = "ShortVideoController";

    /**
     * Renders whole seconds as minutes and seconds, for example 125 becomes "02:05"; %02d is only
     * a minimum width, so 6000 seconds prints "100:00".
     */
    private final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
    private final int delayDismissTime = 3000;

    private RelativeLayout controllerLayout;
    private RelativeLayout videoLayout;

    public TextView currentPlayTime;
    public TextView totalTime;

    private ImageView bottomPauseImg;

    public SeekBar progressBar = null;
    private FrameLayout playerDefinition = null;
    public TextView definition;

    private DefinitionItemAdapter definitionItemAdapter = null;
    private ListView definitionList = null;
    /**
     * Quality names in list order; initDefine swaps in the caller's list, and list positions index
     * into it.
     */
    public List<String> defnInfos = new ArrayList<>();

    private Runnable delayRunnable;
    private Handler handler;

    private boolean isPause;
    private boolean isError;

    private MessageTips messageTips;

    /**
     * Index of the chosen quality in defnInfos; it is -1 when initDefine's default name is not in
     * the list.
     */
    private int selectedPostion = 0;

    /**
     * Seek target in seconds, as last set by a drag or by the start of a touch; it is sent to the
     * listener when the touch ends.
     */
    private int currentPostion = 0;

    private OnStatusListener listener;

    /**
     * True from touch-down to release on the seek bar, so that playback ticks in
     * setSeekCurrentTime do not move the thumb away from the user's finger.
     */
    private boolean isSeeking = false;

    public ShortVideoController(Context context) {
        super(context);
    }

    public ShortVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout, casts its root to this class and wires it up; the layout's root must be
     * a ShortVideoController or the cast throws.
     */
    public static ShortVideoController newInstance(Context context, VideoInfo videoInfo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ShortVideoController controller = (ShortVideoController) inflater.inflate(R.layout.slugsdk_svideo_player_controller, null);
        controller.initView(videoInfo);
        return controller;
    }

    private void initView(VideoInfo videoInfo) {
        totalTime = findViewById(R.id.sVideoTotalTime);
        currentPlayTime = findViewById(R.id.sVideoCurrentPlayTime);
        definition = findViewById(R.id.sVideoDefinition);

        progressBar = findViewById(R.id.sVideoProgressBar);
        Drawable thumb = getResources().getDrawable(R.drawable.slugsdk_svideo_player_seekbar_thumb);
        progressBar.setThumb(thumb);

        definitionList = findViewById(R.id.sVideoDefinitionList);
        playerDefinition = findViewById(R.id.sVideoDefinitionLayout);

        controllerLayout = findViewById(R.id.sVideoControllerLayout);
        bottomPauseImg = findViewById(R.id.sVideoStartPauseBtn);

        videoLayout = findViewById(R.id.sVideoLayout);

        // On a notch screen, the notch height widens the right margin of the video area and widens
        // the quality panel by twice that height; otherwise both use their plain dimension sizes.
        int move = 0;
        // The notch check needs the live activity behind the static weak reference; if that has
        // been collected, move stays 0.
        if (SlugWebActivity.weakReference.get() != null) {
            if (SlugNotchScreen.isNotchScreen(SlugWebActivity.weakReference.get())) {
                move = SlugNotchScreen.getNotchHeight(getContext());
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.slugsdk_main_right_width) + move;
        videoLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams playerDefinitionParams = (RelativeLayout.LayoutParams) playerDefinition.getLayoutParams();
        playerDefinitionParams.width = getResources().getDimensionPixelSize(R.dimen.slugsdk_svideo_define_width) + move * 2;
        playerDefinition.setLayoutParams(playerDefinitionParams);

        //初始化暂停view
        initMediaPlayerPauseView();

        //初始化事件
        initListener();

        //初始化设置数据
        setData(videoInfo);

        // The handler is created after the listeners are registered, which is fine because it is
        // only read inside callbacks that run later on this thread.
        handler = new Handler();
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                controllerLayout.setVisibility(View.INVISIBLE);
            }
        };
    }

    private void initMediaPlayerPauseView() {
        try {
            SlugLog.i(TAG, "start initMediaPlayerPauseView");
            // MessageTips takes this view as its host; its OK button resumes playback through
            // showPlayView.
            messageTips = new MessageTips(getContext(), this);
            messageTips.setButtonCallback(new MessageTips.TipsButtonCallback() {
                @Override
                public void okCallback() {
                    showPlayView();
                }
            });

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void setData(VideoInfo videoInfo) {
        // Width-to-height ratio of the video, with 16:9 as the fallback when either dimension is
        // zero or negative.
        float mRatio = 1.7777778f; //16:9
        if (videoInfo.width > 0 && videoInfo.height > 0) {
            mRatio = (float) videoInfo.width / (float) videoInfo.height;
        }
        int progressPadding = SlugUtil.dpToPx(getContext(), 26);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen height times the ratio gives the width the video takes at full height; the
        // smaller of that and the screen width is the displayed width.
        int mPreviewHeight = (int) (getResources().getDisplayMetrics().heightPixels * mRatio);
        int mPreviewWidth = screenWidth > mPreviewHeight ? mPreviewHeight : screenWidth;

        // Half the horizontal space left beside the video, added to a 26 dp base so the seek bar
        // lines up with the picture. On a 1920x1080 screen a 4:3 video fills 1440 px, so 240 px
        // goes on each side; a 16:9 video fills 1920 px and gets only the base padding.
        int leftWidth = (screenWidth - mPreviewWidth) / 2;

        int paddingLeft = progressPadding + (leftWidth < 0 ? 0 : leftWidth);

        LinearLayout progressBarLayout = findViewById(R.id.sVideoControllerSeek);
        progressBarLayout.setPadding(paddingLeft, 0, paddingLeft, 0);

        messageTips.updatePlayStatus(1, "");
    }

    /**
     * Status 2 marks an error: it stores isError, which stops taps on the video area, and passes a
     * retry message to MessageTips; every other status clears the error and passes an empty text.
     */
    public void updatePlayStatus(int playStatus) {
        String errorText = "";
        if (playStatus == 2) {
            isError = true;
            errorText = "播放失败，请重试";
        } else {
            isError = false;
        }

        messageTips.updatePlayStatus(playStatus, errorText);
    }

    private void initListener() {
        // Progress units are seconds, since setSeekTotalTime sets the max from a total in seconds.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label and the seek target; progress set from code in
                // setSeekCurrentTime is ignored here.
                if (fromUser) {
                    try {
                        currentPostion = progress;
                        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / 60, progress % 60));
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                SlugLog.d(TAG, "onStartTrackingTouch");
                isSeeking = true;
                // A release without a drag seeks to where the thumb already is.
                currentPostion = seekBar.getProgress();
                // The auto-hide is cancelled while the finger is down, so the bar cannot vanish
                // mid-drag.
                handler.removeCallbacks(delayRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SlugLog.d(TAG, "onStopTrackingTouch");
                try {
                    updatePlayStatus(3);
                    // The new position is only sent on release, using the last value the user
                    // dragged to, or the thumb's position at the touch if there was no drag.
                    // Ending a seek also resumes playback and restarts the 3000 ms auto-hide. If
                    // the listener is unset, the catch skips the rest of these steps.
                    listener.seekTo(currentPostion);
                    bottomPauseImg.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_pause));
                    handler.postDelayed(delayRunnable, delayDismissTime);
                    isPause = false;
                    isSeeking = false;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        });

        //清晰度
        definition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the quality list refreshes the adapter and its highlighted row, shows
                // the panel, hides the control bar and cancels the auto-hide, so the two never
                // show at once.
                if (playerDefinition != null && definitionList != null) {
                    SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPostion);
                    if (definitionItemAdapter != null) {
                        definitionItemAdapter.notifyDataSetChanged();
                        definitionItemAdapter.setSelectedItem(selectedPostion);
                    }
                    setDefineView(View.VISIBLE);
                    controllerLayout.setVisibility(View.INVISIBLE);
                    handler.removeCallbacks(delayRunnable);
                }
            }
        });

        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While an error is showing, taps on the video area do nothing.
                if (isError) return;

                // When NoDoubleClickUtils reports a double tap, the video pauses. A single tap
                // first closes an open quality panel; only when the panel is already closed does
                // it toggle the control bar.
                if (NoDoubleClickUtils.isDoubleClick()) {
                    showPauseView();
                } else {
                    if (playerDefinition.getVisibility() == View.VISIBLE) {
                        setDefineView(View.INVISIBLE);
                        return;
                    }
                    setVisibilityAnim(controllerLayout.getVisibility());
                }
            }
        });

        bottomPauseImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles on isPause, which showPauseView, showPlayView, the end of a
                // seek and resetStatus keep in step with the button icon.
                if (isPause) {
                    showPlayView();
                } else {
                    showPauseView();
                }
            }
        });
    }

    /**
     * Pausing shows the pause tip, notifies the listener, closes the quality panel and switches
     * the icon to play; the control bar's auto-hide is left as it is.
     */
    private void showPauseView() {
        messageTips.updatePlayStatus(0, "");

        if (listener != null) {
            listener.pauseClick();
        }
        isPause = true;
        setDefineView(View.INVISIBLE);
        bottomPauseImg.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_play));
    }

    /**
     * Resuming notifies the listener, re-arms the 3000 ms auto-hide and switches the icon to
     * pause.
     */
    private void showPlayView() {
        if (listener != null) {
            listener.playClick();
        }
        handler.postDelayed(delayRunnable, delayDismissTime);
        isPause = false;
        bottomPauseImg.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_pause));
    }

    /**
     * Takes the bar's current visibility and animates toward the opposite state. The visibility
     * flag changes only when the animation ends, so a tap during an animation still sees the old
     * state.
     */
    private void setVisibilityAnim(int visibility) {
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            Animation animation = AnimationUtil.bottomIn(getContext(), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controllerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            controllerLayout.startAnimation(animation);
            // Posts the auto-hide when the slide-in starts, not when it ends, so the 3000 ms
            // counts from the tap.
            handler.postDelayed(delayRunnable, delayDismissTime);

        } else {
            Animation animation = AnimationUtil.bottomOut(getContext(), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controllerLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            controllerLayout.startAnimation(animation);
            handler.removeCallbacks(delayRunnable);
        }
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.listener = listener;
    }

    public void setSeekTotalTime(long totalSeconds) {
        // The seek bar's max is the total in seconds, cast to int.
        progressBar.setMax((int) totalSeconds);
        totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, totalSeconds / 60, totalSeconds % 60));
    }

    public void setSeekCurrentTime(long currentSeconds) {

        // Playback ticks are dropped while the user holds the thumb; after release the next tick
        // moves the bar again.
        if (isSeeking) {
            return;
        }

        currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, currentSeconds / 60, currentSeconds % 60));
        progressBar.setProgress((int) currentSeconds);
    }

    /**
     * The logged list is the old one, since it is read before the assignment below.
     */
    public void initDefine(List<String> defnInfos, String definitionDefaultDefn) {
        SlugLog.i(TAG, "addPlayerDefinition defnInfos" + this.defnInfos.toString());

        this.defnInfos = defnInfos;

        definition.setText(definitionDefaultDefn);

        // indexOf gives the default's position, or -1 if the name is absent, and that index is
        // passed to the adapter as its initial selection.
        selectedPostion = defnInfos.indexOf(definitionDefaultDefn);
        definitionItemAdapter = new DefinitionItemAdapter(getContext(), selectedPostion, this.defnInfos);
        definitionList.setAdapter(definitionItemAdapter);
        definitionItemAdapter.setSelectedItem(selectedPostion);

        definitionItemAdapter.setListener(new DefinitionItemAdapter.OnSelectListener() {
            @Override
            public void onSelect(String defnName) {
                // Keeps the label in step when the adapter reports a selection of its own.
                definition.setText(defnName);
            }
        });

        definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // On a tap, the listener switches quality first, then the label, the stored
                    // index and the highlight change and the panel closes. If the listener is
                    // unset, the exception skips every one of those steps.
                    String getDefName = ShortVideoController.this.defnInfos.get(position);
                    SlugLog.i(TAG, "getDefName:" + getDefName + ";position:" + position);

                    listener.switchDefinition(getDefName);
                    definition.setText(getDefName);
                    selectedPostion = position;
                    definitionItemAdapter.setSelectedItem(position);

                    setDefineView(View.INVISIBLE);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        });
    }

    /**
     * Shows the bar without animation and arms the auto-hide, but only if the bar is not already
     * visible, so repeated calls do not stack timers.
     */
    public void show() {
        if (controllerLayout.getVisibility() != View.VISIBLE) {
            controllerLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(delayRunnable, delayDismissTime);
        }
    }

    /**
     * Returns the controls to a playing look with both the bar and the quality panel hidden.
     */
    public void resetStatus() {
        isPause = false;
        setDefineView(View.INVISIBLE);
        controllerLayout.setVisibility(View.INVISIBLE);
        bottomPauseImg.setImageDrawable(getResources().getDrawable(R.drawable.slugsdk_svideo_controller_btn_pause));
    }

    /**
     * Releases MessageTips and nulls it; after this, the methods that use messageTips throw.
     */
    public void destroy() {
        try {
            if (messageTips != null) {
                messageTips.destroy();
                messageTips = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Every change to the quality panel's visibility goes through here, so the listener hears
     * about each show and hide.
     */
    private void setDefineView(int visibility) {
        playerDefinition.setVisibility(visibility);

        if (listener != null) {
            listener.onDefineChange(visibility);
        }
    }

    /**
     * Callbacks from the controller to whoever drives playback; seekTo receives a position in
     * seconds.
     */
    interface OnStatusListener {
        void playClick();

        void pauseClick();

        void seekTo(int pos);

        void switchDefinition(String defn);

        void addDanmu(String text);

        void setDanmuSwitch(boolean isOpen);

        void onDefineChange(int visibility);
    }

}

/*
 * Builds a policy-consent view from the app's own layout resource, found by name, and wires three
 * HTML text paragraphs, a checkbox and reject/confirm buttons. The host passes a Context that must
 * be an Activity, fills the paragraphs through setPolicyContentWithHtml, and registers an
 * OnClickListener to hear which button was pressed. Each checkbox change is saved to private
 * SharedPreferences under a fixed key. onDestroy drops the held references; afterwards the text
 * and visibility setters do nothing and button clicks are not forwarded.
 */
package com.tencent.gcloud.msdk.core.policy.v1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPolicyLayout extends RelativeLayout {

    private Activity mContext;
    private RelativeLayout mPolicyLayout;
    private OnClickListener mListener;

    private TextView mPolicyContentParagraph1TV;
    private TextView mPolicyContentParagraph2TV;
    private TextView mPolicyContentParagraph3TV;

    private CheckBox checkBox;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;
    private static final String MSDK_POLICY_CHECKBOX_VALUE = "MSDK_POLICY_CHECKBOX_VALUE";
    private static final String MSDK_POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";

    /**
     * Callback for the two buttons; both methods are called from the views' click handlers, so
     * they run on the UI thread.
     */
    public interface OnClickListener {
        void onRejectBtnClick();
        void onConfirmBtnClick();
    }

    /**
     * Takes the nested OnClickListener type, so this is an overload beside
     * View.setOnClickListener, not an override; the View click listener of this layout is
     * untouched.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public MSDKPolicyLayout(Context context) {
        super(context);
        initPolicyLayout(context);
    }

    public MSDKPolicyLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initPolicyLayout(context);
    }

    private void initPolicyLayout(final Context context) {

        // The cast throws ClassCastException unless the Context is an Activity, so this view can't
        // be built from an application context.
        mContext = (Activity) context;
        // Resources are looked up by name at run time; a name that doesn't resolve gives id 0, and
        // inflating or dereferencing the missing view then fails.
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_policy_layout");
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With a non-null root the inflater attaches the layout's views to this view and returns
        // the root, so mPolicyLayout refers to this same object.
        mPolicyLayout = (RelativeLayout) layoutInflater.inflate(layoutId, this);

        int policyContent1Id = MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_paragraph1_tv");
        mPolicyContentParagraph1TV = mPolicyLayout.findViewById(policyContent1Id);
        // LinkMovementMethod makes links inside the HTML text respond to taps; setting it also
        // marks the TextView clickable, which the following line turns back off, so the order of
        // the two calls matters.
        mPolicyContentParagraph1TV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentParagraph1TV.setClickable(false);

        int policyContent2Id = MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_paragraph2_tv");
        mPolicyContentParagraph2TV = mPolicyLayout.findViewById(policyContent2Id);
        mPolicyContentParagraph2TV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentParagraph2TV.setClickable(false);

        int policyContent3Id = MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_paragraph3_tv");
        mPolicyContentParagraph3TV = mPolicyLayout.findViewById(policyContent3Id);
        mPolicyContentParagraph3TV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentParagraph3TV.setClickable(false);

        int checkBoxId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_checkbox");
        checkBox = mPolicyLayout.findViewById(checkBoxId);
        checkBox.setClickable(true);
        // Saves on every toggle rather than on confirm; apply() updates the in-memory preferences
        // at once and writes to disk in the background.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences  = context.getSharedPreferences(MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(MSDK_POLICY_CHECKBOX_VALUE, isChecked);
                editor.apply();
            }
        });

        int rejectBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_reject_btn");
        mPolicyRejectBtn = mPolicyLayout.findViewById(rejectBtnId);
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set, or after onDestroy clears it, are dropped
                // without logging.
                if (mListener != null) {
                    MSDKPolicyLog.d("PolicyLayout - Reject Button Click");
                    mListener.onRejectBtnClick();
                }
            }
        });

        int confirmBtnId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_confirm_btn");
        mPolicyConfirmBtn = mPolicyLayout.findViewById(confirmBtnId);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    MSDKPolicyLog.d("PolicyLayout - Confirm Button Click");
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    /**
     * Each paragraph is parsed as HTML; API 24 and up use compact mode, which separates block
     * elements with single line breaks, while older releases use the one-argument form. Parsing
     * happens even when the views are null; only setText is skipped.
     */
    public void setPolicyContentWithHtml(String policyContentParagraph1, String policyContentParagraph2, String policyContentParagraph3) {

        Spanned htmlSpan1;
        Spanned htmlSpan2;
        Spanned htmlSpan3;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlSpan1 = Html.fromHtml(policyContentParagraph1,
                    Html.FROM_HTML_MODE_COMPACT);
            htmlSpan2 = Html.fromHtml(policyContentParagraph2,
                    Html.FROM_HTML_MODE_COMPACT);
            htmlSpan3 = Html.fromHtml(policyContentParagraph3,
                    Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlSpan1 = Html.fromHtml(policyContentParagraph1);
            htmlSpan2 = Html.fromHtml(policyContentParagraph2);
            htmlSpan3 = Html.fromHtml(policyContentParagraph3);
        }

        if (mPolicyContentParagraph1TV != null) {
            mPolicyContentParagraph1TV.setText(htmlSpan1);
        }

        if (mPolicyContentParagraph2TV != null) {
            mPolicyContentParagraph2TV.setText(htmlSpan2);
        }

        if (mPolicyContentParagraph3TV != null) {
            mPolicyContentParagraph3TV.setText(htmlSpan3);
        }
    }

    /**
     * Since mPolicyLayout is this view, this hides or shows the whole policy view; it does nothing
     * once onDestroy has run.
     */
    public void setLayoutVisibility(int visibility) {
        if (mPolicyLayout != null) {
            mPolicyLayout.setVisibility(visibility);
        }
    }

    /**
     * Clears the held Activity, listener and view references so they can be collected; after this
     * the content and visibility setters are no-ops and button taps reach no listener.
     */
    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentParagraph1TV = null;
        mPolicyContentParagraph2TV = null;
        mPolicyContentParagraph3TV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }
}

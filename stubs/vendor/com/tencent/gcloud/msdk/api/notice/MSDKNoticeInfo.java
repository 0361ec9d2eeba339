// Stand-in for the MSDK vendor SDK (not available here): one notice; a run builds these and adds them to
// MSDKNotice.NOTICES.
package com.tencent.gcloud.msdk.api.notice;

public class MSDKNoticeInfo {
    public String noticeGroup = "";
    public String language = "";
    public String webUrl = "";
    public String extraJson = "";
    public int noticeID;
    public int noticeType;
    public int order;
    /** Epoch seconds. */
    public long beginTime;
    /** Epoch seconds. */
    public long endTime;
    public TextInfo textInfo = new TextInfo();

    /** The text part of a notice. */
    public static class TextInfo {
        public String noticeTitle = "";
        public String noticeContent = "";
        public String noticeRedirectUrl = "";
    }
}

// Stand-in for the MSDK vendor SDK (not available here): the answer of MSDKNotice.loadNoticeData.
package com.tencent.gcloud.msdk.api.notice;

import java.util.ArrayList;
import java.util.List;

public class MSDKNoticeRet {
    public List<MSDKNoticeInfo> noticeInfoList = new ArrayList<MSDKNoticeInfo>();
}

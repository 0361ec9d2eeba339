/*
 * Connects the game's social requests to the MSDK friend and group APIs, and returns group results
 * through JniExportClass. sendMessage decodes a channel number, a type number and a JSON string
 * into an MSDKFriendReqInfo and hands it to MSDKFriend; share and addFriend fill the same request
 * from plain strings. manageGroup splits one pipe-separated command string and dispatches it to
 * MSDKGroup. onCreate registers this object as friend and group observer and onDestroy clears
 * both, so results reach the callbacks only between those calls; group results are routed by
 * method id to JniExportClass.
 */
package com.obbetix.blackdesertm.library.msdkSocialFriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbetix.blackdesertm.JniExportClass;
import com.obbetix.blackdesertm.library.BaseThirdParty;
import com.obbetix.blackdesertm.library.MSDKUtil;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriend;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendObserver;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.api.group.MSDKGroup;
import com.tencent.gcloud.msdk.api.group.MSDKGroupObserver;
import com.tencent.gcloud.msdk.api.group.MSDKGroupRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the friend and the group observer, so the SDK delivers results to the callback
 * methods at the end of this class.
 */
public class MSDKSocialFriend extends BaseThirdParty implements MSDKFriendObserver, MSDKGroupObserver {

    // FriendType (MSDK)
    public enum FriendReqType {
        // normal
        TextType(10000),
        LinkType(10001),
        ImageType(10002),
        InviteType(10003),
        MusicType(10004),
        VideoType(10005),
        MiniAppType(10006),
        PullUpMiniAppType(10007),
        ARKType(10008),
        // silent
        SilentTextType(20000),
        SlientLinkType(20001),
        SlientImageType(20002),
        SlientInviteType(20003),
        SlientMusicType(20004),
        SlientVideoType(20005),
        SlientMiniAppType(20006);

        /**
         * The numeric code written into MSDKFriendReqInfo.type by the senders; normal kinds use
         * 10000 to 10008 and silent kinds 20000 to 20006.
         */
        private final int value;

        FriendReqType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // GroupType (MSDK)
    public enum SocialGroupManageType {
        /**
         * Ordinals 0 to 4 match the command ids parsed by manageGroup; eCount is the fallback for
         * any other id, and manageGroup ignores it.
         */
        eCreate,
        eJoin,
        eGetState,
        eGetRelation,
        eUnbind,
        eCount,
    }


    // DataType (Game)
    public enum SocialDataType {
        /**
         * Positions 0 to 10 match the type numbers decoded by convertToSocialDataTypeFromValue.
         * sendMessage and share each act on only a subset, and neither handles eNone, eMiniApp or
         * eCount.
         */
        eNone,
        eText,
        eLink,
        eImage,
        eVideo,
        eMusic,
        eInvite,
        eSilentInvite,
        eMiniApp,
        eARK,
        eCount,
    }

    /**
     * Tags this component with the eMSDK_SocialFriend type, kept in the inherited _thirdPartyType
     * field.
     */
    public MSDKSocialFriend(){
        _thirdPartyType = ThirdPartyType.eMSDK_SocialFriend;
    }

    /**
     * Registers this object for both friend and group callbacks; before this runs, none of the
     * callback methods below is invoked on this object.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState){
        // Set callback
        MSDKFriend.setFriendObserver(this);
        MSDKGroup.setGroupObserver(this);
    }

    @Override
    public void onStart(){}

    @Override
    public void onStop(){}

    @Override
    public void onRestart(){}

    @Override
    public void onPause(){}

    @Override
    public void onResume(){}

    /**
     * Clears both observers so the SDK stops calling into this object once the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        // Remove callback
        MSDKFriend.setFriendObserver(null);
        MSDKGroup.setGroupObserver(null);
    }

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /*
     * Dispatcher
     */
    // Social Type
    private SocialDataType convertToSocialDataTypeFromValue(int value){
        // Any value outside 0 to 10 falls back to eCount, the same as 10 itself, and both callers
        // treat eCount as unsupported. For example, 3 gives eImage and 42 gives eCount.
        SocialDataType result = SocialDataType.eCount;
        switch(value){
            case 0  : result = SocialDataType.eNone          ; break;
            case 1  : result = SocialDataType.eText          ; break;
            case 2  : result = SocialDataType.eLink          ; break;
            case 3  : result = SocialDataType.eImage         ; break;
            case 4  : result = SocialDataType.eVideo         ; break;
            case 5  : result = SocialDataType.eMusic         ; break;
            case 6  : result = SocialDataType.eInvite        ; break;
            case 7  : result = SocialDataType.eSilentInvite  ; break;
            case 8  : result = SocialDataType.eMiniApp       ; break;
            case 9  : result = SocialDataType.eARK           ; break;
            case 10 : result = SocialDataType.eCount         ; break;
        }
        return result;
    }

    // Social Group Type
    private SocialGroupManageType convertToSocialGroupManageTypeFromValue(int type){
        // Values 0 to 4 map by position; anything else, including negative ids, stays eCount, so
        // manageGroup ignores the command.
        SocialGroupManageType result = SocialGroupManageType.eCount;
        switch(type){
            case 0 : result = SocialGroupManageType.eCreate; break;
            case 1 : result = SocialGroupManageType.eJoin; break;
            case 2 : result = SocialGroupManageType.eGetState; break;
            case 3 : result = SocialGroupManageType.eGetRelation; break;
            case 4 : result = SocialGroupManageType.eUnbind; break;
        }
        return result;
    }

    /*
     * Friend
     */
    // Friend : Send
    public void sendMessage(int channel, int type, String jsonMessage) {
        // Decodes the channel and type numbers, parses jsonMessage, builds the extra JSON and then
        // calls one typed sender. Required keys are read with getString. A missing key or
        // malformed JSON throws JSONException, which is logged as a format error, and nothing is
        // sent.
        try
        {
            MSDKChannelType channelType = convertToMSDKChannelTypeFromValue(channel);
            SocialDataType  dataType    = convertToSocialDataTypeFromValue(type);
            JSONObject jsonObject = new JSONObject(jsonMessage);

            // Extra JSON Data
            StringBuilder jsonMessageBuilder = new StringBuilder();
            // Builds the extraJson sent with every type except ARK. Game keys are renamed:
            // mediatagname becomes media_tag_name, isfriendingame becomes isFriendInGame, and
            // game_data keeps its name. Values are quoted as JSON strings, and the comma after
            // the last key is dropped. With none of these keys present the result is "{}".
            jsonMessageBuilder.append('{');

            // Parse MediaTagName
            if(true == jsonObject.has("mediatagname")) {
                jsonMessageBuilder.append("\"media_tag_name\":");
                // quote escapes the value and wraps it in double quotes, so a tag such as a"b is
                // written as "a\"b" and the built object stays valid JSON.
                jsonMessageBuilder.append(JSONObject.quote(jsonObject.getString("mediatagname")));
                jsonMessageBuilder.append(",");
            }

            // Parse IsFriendInGame
            if(true == jsonObject.has("isfriendingame")){
                // org.json's getBoolean also accepts the strings "true" and "false", so either
                // form sets the flag; any other value throws and aborts the whole send.
                if(true == jsonObject.getBoolean("isfriendingame")){
                    jsonMessageBuilder.append("\"isFriendInGame\":true,");
                }
                else{
                    jsonMessageBuilder.append("\"isFriendInGame\":false,");
                }
            }

            // Parse Game Data
            if(true == jsonObject.has("game_data")){
                jsonMessageBuilder.append("\"game_data\":");
                jsonMessageBuilder.append(JSONObject.quote(jsonObject.getString("game_data")));
                jsonMessageBuilder.append(",");
            }

            // Example: with only mediatagname set to x, the builder holds {"media_tag_name":"x",
            // at this point. Trimming the comma and appending the brace gives
            // {"media_tag_name":"x"}.
            if(',' == jsonMessageBuilder.charAt(jsonMessageBuilder.length() - 1)) {
                jsonMessageBuilder.setLength(jsonMessageBuilder.length() - 1);
            }
            jsonMessageBuilder.append('}');

            switch(dataType){
                case eLink:
                {
                    // targetuseropenid is optional for links; without it the request's user field
                    // is set to null.
                    if(true == jsonObject.has("targetuseropenid")){
                        sendLinkMessage(channelType, jsonObject.getString("title") , jsonObject.getString("link"), jsonObject.getString("targetuseropenid") , jsonMessageBuilder.toString());
                    }
                    else
                    {
                        sendLinkMessage(channelType, jsonObject.getString("title") , jsonObject.getString("link"), null, jsonMessageBuilder.toString());
                    }
                    break;
                }

                case eImage:
                {
                    sendImageMessage(channelType, jsonObject.getString("title"), jsonObject.getString("imagepath"), jsonMessageBuilder.toString());
                    break;
                }

                case eMusic:
                {
                    sendMusicMessage(channelType, jsonObject.getString("title"), jsonObject.getString("desc"), jsonObject.getString("imagepath"), jsonObject.getString("mediapath"), jsonObject.getString("musiclink"), jsonMessageBuilder.toString());
                    break;
                }

                case eInvite:
                {
                    // As with links, the target user is optional, and it is null when absent.
                    if(true == jsonObject.has("targetuseropenid")) {
                        sendInviteMessage(channelType, jsonObject.getString("title"), jsonObject.getString("invitelink"), jsonObject.getString("targetuseropenid"), jsonMessageBuilder.toString());
                    }
                    else{
                        sendInviteMessage(channelType, jsonObject.getString("title"), jsonObject.getString("invitelink"), null, jsonMessageBuilder.toString());
                    }
                    break;
                }

                case eSilentInvite:
                {
                    // Here targetuseropenid is required, and the send has no effect unless the
                    // channel is CHANNEL_QQ. The argument order puts the target user before
                    // invitelink.
                    sendSilentInviteMessage(channelType, jsonObject.getString("title"), jsonObject.getString("targetuseropenid"), jsonObject.getString("invitelink"), jsonObject.getString("imagepath"), jsonMessageBuilder.toString());
                    break;
                }

                case eARK:
                {
                    // extraJson comes directly from the caller's JSON and must be present; the
                    // built string is not used for this type.
                    sendArkMessage(channelType, jsonObject.getString("title"), jsonObject.getString("desc"), jsonObject.getString("link"), jsonObject.getString("imagepath"), jsonObject.getString("extraJson"));
                    break;
                }

                // eNone, eText, eVideo, eMiniApp and eCount have no sender here and are only
                // logged.
                default:
                {
                    Log.e("Abyss", "Invalid Send Social Message Type");
                    break;
                }
            }
        }
        catch(JSONException e)
        {
            Log.e("Abyss", "Send Social Message Json format Error");
        }
    }

    /**
     * Each typed sender fills a fresh MSDKFriendReqInfo with its FriendReqType code and its own
     * fields, then sends it on the channel tag from MSDKUtil. Fields a sender doesn't set are left
     * as the new object holds them.
     */
    private void sendLinkMessage( MSDKChannelType channelType, String title, String link, String targetUserOpenID, String extraJson) {
        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        reqInfo.type = FriendReqType.LinkType.getValue();
        reqInfo.title = title;
        reqInfo.link = link;
        reqInfo.user = targetUserOpenID;
        reqInfo.extraJson = extraJson;

        MSDKFriend.sendMessage(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    private void sendImageMessage( MSDKChannelType channelType, String title, String imagePath, String extraJson){
        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        reqInfo.type = FriendReqType.ImageType.getValue();
        reqInfo.title = title;
        reqInfo.imagePath = imagePath;
        reqInfo.extraJson = extraJson;

        MSDKFriend.sendMessage(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    private void sendMusicMessage( MSDKChannelType channelType, String title, String desc, String imagePath, String mediaPath, String link, String extraJson ){
        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        reqInfo.type = FriendReqType.MusicType.getValue();
        reqInfo.title = title;
        reqInfo.desc = desc;
        reqInfo.imagePath = imagePath;
        reqInfo.mediaPath = mediaPath;
        reqInfo.link = link;
        reqInfo.extraJson = extraJson;

        MSDKFriend.sendMessage(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    private void sendInviteMessage( MSDKChannelType channelType, String title, String link, String targetUserOpenID, String extraJson) {
        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        reqInfo.type = FriendReqType.InviteType.getValue();
        reqInfo.title = title;
        reqInfo.link = link;
        reqInfo.user = targetUserOpenID;
        reqInfo.extraJson = extraJson;

        MSDKFriend.sendMessage(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    private void sendSilentInviteMessage( MSDKChannelType channelType, String title, String targetUserOpenID, String link, String imagePath, String extraJson) {
        // Silent invites go out only on CHANNEL_QQ; on any other channel the request is dropped
        // without a log.
        if(channelType != MSDKChannelType.CHANNEL_QQ){
            return;
        }

        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        // eSilentInvite is sent with the silent invite code 20003.
        reqInfo.type = FriendReqType.SlientInviteType.getValue();
        reqInfo.title = title;
        reqInfo.user = targetUserOpenID;
        reqInfo.link = link;
        reqInfo.imagePath = imagePath;
        reqInfo.extraJson = extraJson;

        MSDKFriend.sendMessage(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    private void sendArkMessage( MSDKChannelType channelType, String title, String desc, String link, String imagePath, String extraJson ){
        // ARK messages share the same CHANNEL_QQ-only rule, and other channels return silently.
        if(channelType != MSDKChannelType.CHANNEL_QQ){
            return;
        }

        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        reqInfo.type = FriendReqType.ARKType.getValue();
        reqInfo.title = title;
        reqInfo.desc = desc;
        reqInfo.link = link;
        reqInfo.imagePath = imagePath;
        reqInfo.extraJson = extraJson;

        MSDKFriend.sendMessage(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    /**
     * Unlike sendMessage, takes raw strings rather than JSON and calls MSDKFriend.share. data
     * fills the one field each type needs. extraJson is used only by eLink, as the extra JSON, and
     * by eMusic, as the image path. For example, type 4 (eVideo) puts data into mediaPath. Types
     * without a case return before anything is shared.
     */
    public void share(int channel, int type, String data, String extraJson){
        MSDKChannelType channelType = convertToMSDKChannelTypeFromValue(channel);
        SocialDataType  dataType = convertToSocialDataTypeFromValue(type);
        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        switch(dataType){
            case eText :{
                reqInfo.type = FriendReqType.TextType.getValue();
                reqInfo.desc = data;
                break;
            }
            case eLink :{
                reqInfo.type = FriendReqType.LinkType.getValue();
                reqInfo.link = data;
                reqInfo.extraJson = extraJson;
                break;
            }
            case eImage :{
                reqInfo.type = FriendReqType.ImageType.getValue();
                reqInfo.imagePath = data;
                break;
            }
            case eVideo :{
                reqInfo.type = FriendReqType.VideoType.getValue();
                reqInfo.mediaPath = data;
                break;
            }
            case eMusic  :{
                reqInfo.type = FriendReqType.MusicType.getValue();
                reqInfo.link = data;
                reqInfo.imagePath = extraJson;
                break;
            }
            case eInvite :{
                reqInfo.type = FriendReqType.InviteType.getValue();
                reqInfo.link = data;
                break;
            }
            default:{
                return;
            }
        }

        MSDKFriend.share(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    /**
     * Only CHANNEL_QQ is handled, and other channels return without a request. The request is
     * always sent with the text type code.
     */
    public void addFriend(MSDKChannelType channelType, String targetUserOpenID, String title, String desc, String extraJson){
        if(MSDKChannelType.CHANNEL_QQ != channelType){
            return;
        }

        MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
        reqInfo.type = FriendReqType.TextType.getValue();
        reqInfo.user = targetUserOpenID;
        reqInfo.title = title;
        reqInfo.desc = desc;
        reqInfo.extraJson = extraJson;

        MSDKFriend.addFriend(reqInfo, MSDKUtil.getChannelTag(channelType));
    }

    // Friend : Receive
    public void requestFriendList(MSDKChannelType channelType, String queryText, String extraJson, int count, int pageNumber, boolean loadExtendedData){
        // Passes straight through; the SDK call takes count, page number and the extended-data
        // flag first, then the channel tag, query text and extra JSON.
        MSDKFriend.queryFriends(count, pageNumber, loadExtendedData, MSDKUtil.getChannelTag(channelType), queryText, extraJson);
    }

    /*
     * Group
     */
    // Create : Send
    private void createGroup(String groupName, String bindingType,
                             String reverseInfo, String thirdGroupID, String reverseinfo2, String unionid){
        // Argument order matches MSDKGroup.createGroup, so manageGroup's command parts 1 to 6 map
        // onto these parameters in order.
        MSDKGroup.createGroup(groupName, bindingType, reverseInfo, thirdGroupID, reverseinfo2, unionid);
    }
    // Create : Receive
    // do on JniExportClass

    // Join : Send
    private void joinGroup (String reserveInfo, String groupID,
                            String unionID, String openID, String invitor){
        // Parts 1 to 5 of a join command map in order onto these five fields.
        MSDKGroup.joinGroup(reserveInfo, groupID, unionID, openID, invitor);
    }
    // Join : Receive
    // do on JniExportClass

    // GetState : Send
    private void getGroupState (String bindingType,
                                String reverseinfo, String thirdGroupID){
        // manageGroup always passes an empty thirdGroupID here.
        MSDKGroup.getGroupState(bindingType, reverseinfo, thirdGroupID);
    }
    // GetState : Receive
    // do on JniExportClass

    // GetRealtion : Send
    private void getGroupRelation (String bindingType, String reverseinfo){
        // manageGroup always passes an empty reverseinfo here.
        MSDKGroup.getGroupRelation(bindingType, reverseinfo);
    }
    // GetRealtion : Receive
    // do on JniExportClass

    // Unbind : Send
    private void resignGroup (String reserveInfo, String groupID,
                                 String unionID, String openID, String invitor){
        // Sends the same five fields as joinGroup, but through MSDKGroup.unbindGroup.
        MSDKGroup.unbindGroup(reserveInfo, groupID, unionID, openID, invitor);
    }
    // Unbind : Receive
    // do on JniExportClass

    // Message Receiver ( Create, Join, GetState, GetRealtion, Unbind )
    public void manageGroup(String message){
        // message parsing
        // The id counts as a part, so "1|r|g|u|o|i" gives 6 parts and calls joinGroup(r, g, u, o,
        // i). String.split drops trailing empty parts, so "2|b|" yields 2 parts, not 3, and is
        // ignored.
        String[] command = message.split("\\|");
        int paramCount = command.length;

        // A non-numeric id, including an empty message, throws NumberFormatException, which is
        // swallowed, so nothing is sent. A command whose part count doesn't match its case is also
        // ignored, with no log and no callback.
        try{
            // make Type
            int commandInt = Integer.parseInt(command[0]);
            SocialGroupManageType type = convertToSocialGroupManageTypeFromValue(commandInt);
            switch(type) {
                case eCreate:
                    // checking param Count
                    if (7 == paramCount) {
                        createGroup(command[1], command[2],
                                command[3], command[4], command[5], command[6]);
                    }
                    break;
                case eJoin:
                    // checking param Count
                    if (6 == paramCount) {
                        joinGroup(command[1], command[2],
                                command[3], command[4], command[5]);
                    }
                    break;
                case eGetState:
                    // checking param Count
                    if (3 == paramCount) {
                        // Example: "2|b|r" splits into 3 parts and calls getGroupState(b, r, "").
                        getGroupState(command[1], command[2], "");
                    }
                    break;
                case eGetRelation:
                    // checking param Count
                    if (2 == paramCount) {
                        // Example: "3|b" gives 2 parts and calls getGroupRelation(b, "").
                        getGroupRelation(command[1], "");
                    }
                    break;
                case eUnbind:
                    // checking param Count
                    if (6 == paramCount) {
                        resignGroup(command[1], command[2],
                                command[3], command[4], command[5]);
                    }
                    break;
                default:
                    break;
            }
        } catch(NumberFormatException e) {
            // do nothing
        }
    }

    /*
     * Callback Handler
     */
    // Friend
    private void handleFriendResult(MSDKRet result){
        switch (result.methodNameID){
            case 212:
            case 213:
            case 214:
            case 215:
                break;

            default:
                break;
        }
    }

    // Group
    private void handleGroupDataResult(MSDKGroupRet ret){
        // Routes each group result to a JniExportClass handler chosen by methodNameID. Create and
        // get-state results also pass groupID, while join, unbind and relation results do not. Ids
        // without a case are dropped.
        switch (ret.methodNameID){
            case 311: // onCreateGroup
                JniExportClass.onHandleCreateGroup(ret.retCode, ret.status, ret.groupID, ret.thirdMsg);
                break;
            case 314:
                JniExportClass.onHandleGetGroupState(ret.retCode, ret.status, ret.groupID, ret.thirdMsg);
                break;
            case 315:
                JniExportClass.onHandleJoinGroup(ret.retCode, ret.status, ret.thirdMsg);
                break;
            case 316:
                JniExportClass.onHandleUnbindGroup(ret.retCode, ret.status, ret.thirdMsg);
                break;
            case 319 :
                JniExportClass.onHandleGetGroupRelation(ret.retCode, ret.status, ret.thirdMsg);
                break;
            default:
                break;
        }
    }

    /*
     * Callback
     */
    // Friend
    @Override
    public void onDeliverMessageNotify(MSDKRet msdkRet) {
        // Both friend callbacks feed the same handler, which switches on methodNameID.
        handleFriendResult(msdkRet);
    }

    @Override
    public void onQueryFriendNotify(MSDKFriendRet retInfo) {
        // MSDKFriendRet is handed over as an MSDKRet, so only the base fields reach
        // handleFriendResult.
        handleFriendResult(retInfo);
    }

    // Group
    @Override
    public void onLoadGroupData(MSDKGroupRet groupRetInfo) {
        // Every group operation reports back through this one callback, and handleGroupDataResult
        // separates the results by method id.
        handleGroupDataResult(groupRetInfo);
    }
}

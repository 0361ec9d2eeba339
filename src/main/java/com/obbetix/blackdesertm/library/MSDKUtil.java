/*
 * Maps CHANNEL_QQ to "QQ" and CHANNEL_WECHAT to "WeChat". CHANNEL_COUNT falls through to an empty
 * string, and a null argument throws at the switch.
 */
package com.obbetix.blackdesertm.library;

public class MSDKUtil
{
	public static String getChannelTag( BaseThirdParty.MSDKChannelType channelType )
	{
		String channelTag = "";
		
		switch( channelType )
		{
		case CHANNEL_QQ:
		{
			channelTag = "QQ";
			break;
		}
		case CHANNEL_WECHAT:
		{
			channelTag = "WeChat";
			break;
		}
		default:
			break;
		}

		return channelTag;
	}
}

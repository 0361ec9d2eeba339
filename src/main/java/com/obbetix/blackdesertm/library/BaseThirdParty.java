package com.obbetix.blackdesertm.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseThirdParty
{
	/**
	 * Subclasses set this in their constructor. Until then it stays at the eCount sentinel, which
	 * names no real SDK.
	 */
	protected ThirdPartyType _thirdPartyType = ThirdPartyType.eCount;
	
	// MSDK 클래스의 META_DATA MSDK_CHANNEL 토큰 값에 따른 MSDKChannelType 리턴 
	public enum MSDKChannelType
	{
		CHANNEL_QQ,
		CHANNEL_WECHAT,

		CHANNEL_COUNT,
	}
	
	/**
	 * The mapping does not follow declaration order: 1 gives WECHAT and 2 gives QQ, so ordinal()
	 * cannot stand in for it. Any other value, 0 included, gives CHANNEL_COUNT.
	 */
	protected MSDKChannelType convertToMSDKChannelTypeFromValue( int value )	// MSDK 클래스의 META_DATA MSDK_CHANNEL 토큰 값에 따른 MSDKChannelType 리턴 
	{
		switch ( value )
		{
		case 1		:  return MSDKChannelType.CHANNEL_WECHAT;
		case 2		:  return MSDKChannelType.CHANNEL_QQ;
			
		default		:  return MSDKChannelType.CHANNEL_COUNT;
		}
	}
	
	
	public enum ThirdPartyType
	{
		eMSDK_Beacon,			// MSDK beacon 기능
		eMSDK_Bugly,			// MSDK Bugly 기능
		eMSDK_Core,				// MSDK Core 실행
		eMSDK_QQ,				// MSDK QQ : QQ 로그 인 
		eMSDK_SocialFriend,	// MSDK SocialFriend : QQ+WeChat 친구초대, 초대메일 
		eMSDK_SocialLogin,	// MSDK SocialLogin : QQ + WeChat 로그인, 로그아웃, 토큰 갱신 등
		eMSDK_System,			// MSDK System
		eMSDK_TDM,				// MSDK TDM : TDM 로그 리포트 
		eMSDK_WebView,		// MSDK WebView
		eMSDK_WeChat,			// MSDK WeChat : WeChat 로그 인 
		eMSDK_XG,				// MSDK XG


		eGCloud_Core,			// GCloud core
		
		eGCloud_GPM,			// GPM Api 지원
		eGCloud_TGPM,			// TGPM Api 지원
		eGCloud_Tss,			// Tss Api 지원
		eGCloud_GCloud,			// Gcloud
		eGCloud_GVoice,			// GVoice : 음성 채팅
		eTGPA,			// TGPA

		eGCloud_CrashSight,

		/**
		 * Keep this last. Its ordinal is then the number of real entries, 19 here.
		 */
		eCount			// 갯수 
	};
		
		
	// Activity의 라이프 사이클 함수들 
	public abstract void onCreate( Activity activity, Bundle savedInstanceState );
	public abstract void onStart();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onRestart();

	public abstract void onActivityResult( int requestCode, int resultCode, Intent data );

	public abstract void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults );

	public abstract void onNewIntent( Intent intent );
	public abstract void onDestroy();
	
	
	/**
	 * Returns eCount if the subclass never set a type.
	 */
	public ThirdPartyType getThirdPartyType()
	{
		return _thirdPartyType;
	}
	
	
}

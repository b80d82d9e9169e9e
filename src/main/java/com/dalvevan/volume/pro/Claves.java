/*
 * Supplies fixed ad-network identifiers through the revsdk settings interfaces: two StartApp
 * values and four AdMob values, each returned as a constant string literal.
 */
package com.dalvevan.volume.pro;

import com.revsdk.pub.settings.models.IAdMob;
import com.revsdk.pub.settings.models.IStartApp;

public class Claves implements IStartApp, IAdMob {

	@Override
	public String developerID(){
		return "YOUR_STARTAPP_DEVELOPER_ID";
	}

	@Override
	public String appID(){
		return "YOUR_STARTAPP_APP_ID";
	}

	/**
	 * Changing any identifier means editing the matching return literal here, since no value is
	 * read from resources or configuration.
	 */
	@Override
	public String initializeKey(){
		return "YOUR_ADMOB_APP_ID";
	}

	@Override
	public String bannerKey(){
		return "YOUR_ADMOB_BANNER_UNIT_ID";
	}

	@Override
	public String interstitialKey(){
		return "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	}

	@Override
	public String videoRewardKey(){
		return "YOUR_ADMOB_REWARDED_UNIT_ID";
	}
}

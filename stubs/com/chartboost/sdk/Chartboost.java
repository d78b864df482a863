// Stand-in for the Chartboost ad SDK: only the members TetraJewels calls. There is no ad network
// here, so no interstitial ever shows.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost
{
	private static final Chartboost shared = new Chartboost();

	public static Chartboost sharedChartboost()
	{
		return shared;
	}

	public void onCreate(Activity p_activity, String p_appId, String p_appSignature, Object p_delegate)
	{
	}

	public void startSession()
	{
	}

	public void showInterstitial()
	{
	}

	public void onStart(Activity p_activity)
	{
	}

	public void onStop(Activity p_activity)
	{
	}

	public void onDestroy(Activity p_activity)
	{
	}

	/**
	 * No interstitial is ever on screen, so back is never consumed.
	 */
	public boolean onBackPressed()
	{
		return false;
	}
}

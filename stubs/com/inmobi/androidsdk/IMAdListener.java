// Stand-in for the InMobi ad SDK's listener: the callbacks TetraJewels implements.
package com.inmobi.androidsdk;

public interface IMAdListener
{
	void onAdRequestCompleted(IMAdView p_adView);

	void onAdRequestFailed(IMAdView p_adView, IMAdRequest.ErrorCode p_errorCode);

	void onShowAdScreen(IMAdView p_adView);

	void onDismissAdScreen(IMAdView p_adView);

	void onLeaveApplication(IMAdView p_adView);
}

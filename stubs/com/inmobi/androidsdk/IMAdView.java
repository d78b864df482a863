// Stand-in for the InMobi ad SDK's banner view. There is no ad network here: every load fails,
// reported to the listener on the main thread after loadNewAd returns.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class IMAdView extends View
{
	private IMAdListener listener;

	public IMAdView(Activity p_activity, int p_adSize, String p_appId)
	{
		super(p_activity);
	}

	public void setIMAdListener(IMAdListener p_listener)
	{
		listener = p_listener;
	}

	public void loadNewAd()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NETWORK_ERROR);
			}
		});
	}
}

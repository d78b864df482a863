// Stand-in for the Facebook sign-in SDK: only the members TetraJewels calls. No authorization is
// ever pending, so a result has nothing to complete.
package com.facebook.android;

import android.content.Intent;

public class Facebook
{
	public Facebook(String p_appId)
	{
	}

	public void authorizeCallback(int p_requestCode, int p_resultCode, Intent p_data)
	{
	}
}

// Stand-in for the InMobi ad SDK's request: only the error code its listener receives.
package com.inmobi.androidsdk;

public class IMAdRequest
{
	public enum ErrorCode
	{
		NETWORK_ERROR
	}
}

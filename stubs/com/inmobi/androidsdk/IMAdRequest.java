/* Stand-in for the InMobi SDK: an ad request; there is no ad network here. */
package com.inmobi.androidsdk;

public class IMAdRequest {

	/** Why a request failed */
	public enum ErrorCode {
		NO_FILL
	}

	/** No ad network here, so the test mode changes nothing */
	public void setTestMode(boolean test_mode) {
	}
}

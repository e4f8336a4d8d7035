/* Stand-in for the InMobi SDK: the callbacks of an ad view. */
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onAdRequestCompleted(IMAdView view);

	void onAdRequestFailed(IMAdView view, IMAdRequest.ErrorCode error);

	void onDismissAdScreen(IMAdView view);

	void onLeaveApplication(IMAdView view);

	void onShowAdScreen(IMAdView view);
}

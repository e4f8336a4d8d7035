/* Stand-in for the InMobi SDK: an ad view that never gets an ad, since there is no ad network here. */
package com.inmobi.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IMAdView extends View {

	private IMAdListener listener = null;

	public IMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad network here, so the request is not sent */
	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	/** No ad network here: reports a failed request to the listener */
	public void loadNewAd() {
		if (listener != null)
			listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.NO_FILL);
	}
}

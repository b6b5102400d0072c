/*
 * Moves the outcome onto the target Handler's looper: both methods only build a Message and post
 * it, so the result arrives on that looper whichever thread calls them.
 */
package com.calmeto.smartclient.link.collector;

import android.os.Handler;

import com.calmeto.smartclient.link.modbus.ModBusMsg;

/**
 * Hands the outcome of one request to a Handler: a reply as what=successWhat, arg1=0, obj=the
 * decoded response; a failure as what=failedWhat with arg1 one of the FAILED_* codes.
 */
public class DefaultResponseHandler {
	/**
	 * Reported when a request's reply timer runs out before the reply arrives.
	 */
	public static final int FAILED_TIMEOUT = 1;
	/** The connection failed or closed, or the reply was not a valid frame for the request. */
	public static final int FAILED_ERROR = 2;
	/** Another request was still waiting for its reply. */
	public static final int FAILED_BUSY = 3;

	private final int mSuccessWhat;
	private final int mFailedWhat;
	private final Handler mTarget;

	public DefaultResponseHandler(int successWhat, int failedWhat, Handler target) {
		mSuccessWhat = successWhat;
		mFailedWhat = failedWhat;
		mTarget = target;
	}

	public void onResponse(ModBusMsg rsp) {
		// arg1 0 marks success; the failure codes start at 1.
		mTarget.obtainMessage(mSuccessWhat, 0, 0, rsp).sendToTarget();
	}

	public void onFailed(int code) {
		mTarget.obtainMessage(mFailedWhat, code, 0).sendToTarget();
	}
}

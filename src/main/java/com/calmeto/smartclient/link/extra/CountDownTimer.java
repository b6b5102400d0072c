/*
 * start records an absolute end time on the elapsed-realtime clock and posts mStep. Each run of
 * mStep computes the time left and calls onFinish at zero or below; otherwise it ticks and reposts
 * itself. mCancelled, checked both before and after onTick, is the single stop flag that cancel,
 * start and the finish path share.
 */
package com.calmeto.smartclient.link.extra;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main looper, calling onTick every interval and onFinish at the end.
 * cancel() also holds when called from inside onTick: no tick and no onFinish follow it.
 */
public abstract class CountDownTimer {
	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mStopTimeInFuture;
	/**
	 * Starts true, so mStep does nothing until start clears it.
	 */
	private boolean mCancelled = true;

	private final Runnable mStep = new Runnable() {
		public void run() {
			if (mCancelled) {
				return;
			}
			long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
			if (millisLeft <= 0) {
				mCancelled = true;
				onFinish();
				return;
			}
			long start = SystemClock.elapsedRealtime();
			onTick(millisLeft);
			if (mCancelled) {
				return;
			}
			// The next tick keeps to the interval, less the time onTick took, and not past the end.
			long delay = Math.min(millisLeft, mCountdownInterval) - (SystemClock.elapsedRealtime() - start);
			mHandler.postDelayed(this, Math.max(delay, 0));
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	/** Starts, or restarts, the count from the full time. */
	public synchronized CountDownTimer start() {
		mHandler.removeCallbacks(mStep);
		mCancelled = false;
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.post(mStep);
		return this;
	}

	public synchronized void cancel() {
		mCancelled = true;
		mHandler.removeCallbacks(mStep);
	}
}

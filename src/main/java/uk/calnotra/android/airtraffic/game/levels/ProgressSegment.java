package uk.calnotra.android.airtraffic.game.levels;

import uk.calnotra.android.airtraffic.AirTrafficControlApplication;

/**
 * One part of a load's progress: the part's own 0 to 100 percent is
 * reported to the listener as {@code start} to {@code end} out of
 * {@code max}. A segment is itself a listener, so a part can be split into
 * smaller segments.
 */
public class ProgressSegment implements AirTrafficControlApplication.ProgressListener {

	private final int mStart;
	private final int mEnd;
	private final int mMax;
	private final AirTrafficControlApplication.ProgressListener mListener;

	private int mItemCount;
	private int mItemsDone;

	/**
	 * @param start the progress reported at 0 percent.
	 * @param end the progress reported at 100 percent.
	 * @param max the maximum progress reported with every value.
	 * @param listener the listener to report to; may be null.
	 */
	public ProgressSegment(int start, int end, int max,
			AirTrafficControlApplication.ProgressListener listener) {
		mStart = start;
		mEnd = end;
		mMax = max;
		mListener = listener;
	}

	/**
	 * Reports that this segment is {@code percent} percent done.
	 */
	public void reportProgressPercent(int percent) {
		if (mListener != null) {
			mListener.onProgressUpdate(mStart + (mEnd - mStart) * percent / 100, mMax);
		}
	}

	/**
	 * Splits this segment into {@code count} items, none of them done yet.
	 */
	public void setItemCount(int count) {
		mItemCount = count;
		mItemsDone = 0;
	}

	/**
	 * Reports one more of the items set by {@link #setItemCount(int)} done.
	 */
	public void reportItemDone() {
		mItemsDone++;
		if (mItemCount > 0) {
			reportProgressPercent(100 * Math.min(mItemsDone, mItemCount) / mItemCount);
		}
	}

	@Override
	public void onProgressUpdate(int progress, int max) {
		if (max > 0) {
			reportProgressPercent(100 * progress / max);
		}
	}
}

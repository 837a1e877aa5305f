// Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical layout wrapping a refreshable view; dragging down from its top past a threshold triggers onRefresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	// Pull distance (px) past which releasing starts a refresh.
	static final int THRESHOLD = 40;
	private static final int HEADER_PAD = 12;

	private enum Mode { PULL, RELEASE, REFRESHING }

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener<T> mListener;
	/**
	 * These fixed default texts stand in for the library's defaults, which it reads from string
	 * resources.
	 */
	private CharSequence mPullLabel = "下拉刷新", mReleaseLabel = "释放开始刷新", mRefreshingLabel = "正在刷新", mLastUpdated;
	private Mode mMode = Mode.PULL;
	private float mDownY;
	private boolean mTracking, mPulling;

	private final ILoadingLayout mProxy = new ILoadingLayout() {
		@Override public void setPullLabel(CharSequence l) { mPullLabel = l; updateHeader(); }
		@Override public void setReleaseLabel(CharSequence l) { mReleaseLabel = l; updateHeader(); }
		@Override public void setRefreshingLabel(CharSequence l) { mRefreshingLabel = l; updateHeader(); }
		@Override public void setLastUpdatedLabel(CharSequence l) { mLastUpdated = l; updateHeader(); }
	};

	public PullToRefreshBase(Context context) { this(context, null); }

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, HEADER_PAD, 0, HEADER_PAD);
		updateHeader();
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	// True when the refreshable view is scrolled to its very top, so a downward drag means "pull".
	protected abstract boolean isReadyForPull();

	// The label row (current label, plus the last-updated label on a second line); subclasses place it in their view.
	protected final TextView getHeaderView() { return mHeader; }

	public final T getRefreshableView() { return mRefreshableView; }

	public void setOnRefreshListener(OnRefreshListener<T> listener) { mListener = listener; }

	public ILoadingLayout getLoadingLayoutProxy() { return mProxy; }

	/**
	 * The library scrolls the header back into place with an animation, and only when a refresh is
	 * running. This stub resets the label at once, in every case.
	 */
	public void onRefreshComplete() {
		mMode = Mode.PULL;
		updateHeader();
	}

	private void updateHeader() {
		CharSequence label = mMode == Mode.REFRESHING ? mRefreshingLabel : mMode == Mode.RELEASE ? mReleaseLabel : mPullLabel;
		if (label == null) label = "";
		mHeader.setText(TextUtils.isEmpty(mLastUpdated) ? label : TextUtils.concat(label, "\n", mLastUpdated));
	}

	private void setMode(Mode m) {
		if (mMode != m) { mMode = m; updateHeader(); }
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			mTracking = mMode != Mode.REFRESHING && isReadyForPull();
			break;
		case MotionEvent.ACTION_MOVE:
			if (track(ev)) return true;
			break;
		case MotionEvent.ACTION_UP:
			if (track(ev)) {
				release(ev.getY() - mDownY);
				return true;
			}
			mTracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) { endPull(); setMode(Mode.PULL); return true; }
			mTracking = false;
			break;
		default:
			if (mPulling) return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	// Follows the drag; true once it has become a pull (the event is then consumed here).
	private boolean track(MotionEvent ev) {
		if (!mTracking) return false;
		float dy = ev.getY() - mDownY;
		if (!mPulling) {
			if (dy <= mTouchSlop) return false;
			mPulling = true;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			// The wrapped view stops seeing this gesture.
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		setMode(dy >= THRESHOLD ? Mode.RELEASE : Mode.PULL);
		int extra = (int) Math.max(0, Math.min(dy / 2, THRESHOLD * 3));
		mHeader.setPadding(0, HEADER_PAD + extra, 0, HEADER_PAD);
		return true;
	}

	private void release(float dy) {
		endPull();
		// The library starts a refresh only when the pull reaches the header's height and a
		// listener is set. This stub uses a fixed 40 px instead, and enters the refreshing state
		// even when no listener is set.
		if (dy >= THRESHOLD) {
			setMode(Mode.REFRESHING);
			if (mListener != null) mListener.onRefresh(this);
		} else setMode(Mode.PULL);
	}

	private void endPull() {
		mPulling = false;
		mTracking = false;
		mHeader.setPadding(0, HEADER_PAD, 0, HEADER_PAD);
	}
}

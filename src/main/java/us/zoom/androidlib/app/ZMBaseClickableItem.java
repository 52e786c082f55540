/*
 * Binds one view, found by id, to this object as its click and long-click handler, keeps the
 * activity only weakly, and shows or removes the view based on the subclass's checkVisibility;
 * getActivity and getView stay null until init succeeds.
 */
package us.zoom.androidlib.app;

import android.view.View;

import java.lang.ref.WeakReference;

import max.ActivityFragmentManager;
import max.AppActivity;

import us.zoom.androidlib.utils.ZmStringUtils;

public abstract class ZMBaseClickableItem implements View.OnClickListener, View.OnLongClickListener {
	private String mTag;
	private boolean mVisible;
	private View mView;
	private WeakReference<AppActivity> mRefActivity;
	
	public ZMBaseClickableItem(String tag) {
		mTag = ZmStringUtils.safeString(tag);
	}
	
	public AppActivity getActivity() {
		// Null before init has run with a non-null activity, or after the activity has been
		// collected.
		if(mRefActivity == null) {
			return null;
		}
		return mRefActivity.get();
	}
	
	public ActivityFragmentManager getSupportFragmentManager() {
		AppActivity activity = getActivity();
		return activity == null ? null : activity.getSupportFragmentManager();
	}
	
	public String getTag() {
		return mTag;
	}
	
	public View getView() {
		return mView;
	}
	
	public void init(AppActivity wrappedActivity, View parentView, int viewId) {
		// With either argument null, nothing is bound and any earlier binding is kept.
		if (wrappedActivity == null || parentView == null) {
			return;
		}
		
		mRefActivity = new WeakReference<AppActivity>(wrappedActivity);
		mView = parentView.findViewById(viewId);
		// If viewId is not found, refreshVisibility still updates mVisible but changes no view.
		if (mView != null) {
			mView.setOnClickListener(this);
			mView.setOnLongClickListener(this);
		}
	}
	
	public boolean isVisible() {
		return mVisible;
	}
	
	public abstract boolean checkVisibility();
	
	public void refreshVisibility() {
		mVisible = checkVisibility();
		if (mView != null) {
			// GONE rather than INVISIBLE, so a hidden item takes no layout space.
			mView.setVisibility(mVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
}

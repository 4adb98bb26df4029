// Stand-in for the SlidingMenu library (not served by any registry here): it takes the place of
// the activity's content, keeps the menu layout behind it, slides the content aside to show the
// menu and back to hide it, and tells its OnClosedListener when the menu closes.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private OnClosedListener closedListener;
	private boolean menuShowing;
	private boolean slidingEnabled = true;
	private int mode = LEFT;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Empty, so no drag opens or closes the menu, while the library lets the user swipe it.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Moves the activity's content into this menu's upper layer and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		// slideStyle is ignored; the content layer is always the part that moves.
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public void setShadowWidthRes(int dimenId) {
		shadowWidth = getResources().getDimensionPixelSize(dimenId);
	}

	public void setShadowDrawable(int drawableId) {
		shadow = getResources().getDrawable(drawableId);
		above.setForeground(shadow);
	}

	public void setBehindOffsetRes(int dimenId) {
		behindOffset = getResources().getDimensionPixelSize(dimenId);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (!slidingEnabled)
			return;
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		int width = getWidth() > 0 ? getWidth() - behindOffset : 0;
		// Jumps at once with no slide animation, where the library animates the content aside.
		above.setTranslationX(mode == LEFT ? width : -width);
	}

	public void showContent() {
		boolean wasShowing = menuShowing;
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.GONE);
		if (wasShowing && closedListener != null)
			closedListener.onClosed();
	}
}

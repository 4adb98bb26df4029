// Stand-in for the QuickAction library (not served by any registry here): a popup listing its
// items under the anchor view; a tap calls the listener with the item's position and action id,
// then dismisses the popup.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context;
	private final LinearLayout track;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private int animStyle;

	public QuickAction(Context context, int orientation) {
		super(context);
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		track.setBackgroundColor(Color.DKGRAY);
		setContentView(track);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = items.size();
		items.add(item);
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(Color.WHITE);
		row.setPadding(24, 16, 24, 16);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
				dismiss();
			}
		});
		track.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		super.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	public void setAnimStyle(int animStyle) {
		// Only stored; the popup opens with no such animation, which the library applies when
		// showing.
		this.animStyle = animStyle;
	}

	public void show(View anchor) {
		// Always opens below the anchor, while the library picks whichever side of it has more
		// room.
		showAsDropDown(anchor);
	}
}

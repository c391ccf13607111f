package com.draneren.android.crosswordplus;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu over its anchor's window: the items are shown one under another in the order
 * they were added, and an item added twice is shown twice.
 */
public class QuickAction {
	private final View anchor;
	private final LayoutInflater inflater;
	private final LinearLayout tracks;
	private final PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(R.layout.popup_v, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void setBackground(Drawable background) {
		window.setBackgroundDrawable(background);
	}

	public void addActionItem(ActionItem item) {
		View row = inflater.inflate(R.layout.action_item, tracks, false);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		TextView title = (TextView) row.findViewById(R.id.title);
		if (item.icon != null)
			icon.setImageDrawable(item.icon);
		else
			icon.setVisibility(View.GONE);
		title.setText(item.title);
		title.setTextSize(item.fontSize);
		if (item.center)
			title.setGravity(Gravity.CENTER);
		if (item.height != 0)
			title.setMinHeight((int) (item.height * anchor.getResources().getDisplayMetrics().density));
		if (item.clickable && item.listener != null)
			row.setOnClickListener(item.listener);
		tracks.addView(row);
	}

	/** Style 3, the one the callers use, grows the popup from the middle of the screen. */
	public void setAnimStyle(int style) {
		if (style == 3)
			window.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
	}

	public void show() {
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		window.dismiss();
	}
}

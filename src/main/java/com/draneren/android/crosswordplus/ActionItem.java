package com.draneren.android.crosswordplus;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a QuickAction popup: a title with an optional icon. Only a clickable row with a
 * listener reacts to taps.
 */
public class ActionItem {
	String title;
	Drawable icon;
	boolean clickable;
	View.OnClickListener listener;
	int fontSize = 16;
	boolean center;
	int height;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public void setFontSize(int size) {
		fontSize = size;
	}

	public void setCenter(boolean center) {
		this.center = center;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

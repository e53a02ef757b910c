/*
 * Sets the paint's fake-bold flag in every constructor, so views made in code and views inflated
 * from layouts both draw bold text.
 */
package com.torbelio.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 粗体显示的TextView，用画笔加粗，没有粗体字形的字体（如中文）也能加粗
 */
public class BoldTextView extends TextView {

	public BoldTextView(Context context) {
		super(context);
		getPaint().setFakeBoldText(true);
	}

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getPaint().setFakeBoldText(true);
	}

	public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getPaint().setFakeBoldText(true);
	}
}

/*
 * Wraps the views of the activity's title layout and offers chained setters for its left image and
 * text. The activity's content view must already contain titleLayout, because every lookup runs
 * once in the constructor.
 */
package com.britetra.huiyuanbao.pay.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetra.huiyuanbao.pay.R;

/**
 *	标题栏
 */

public class TitleBar {

	private final RelativeLayout titleLayout;
	private final TextView leftText;
	private final ImageView leftImage;
	private final TextView middleText;
	private final TextView rightText;
	private final ImageView rightImage;

	public TitleBar(Activity activity) {
		titleLayout = (RelativeLayout) activity
				.findViewById(R.id.titleLayout);
		leftText = (TextView) titleLayout
				.findViewById(R.id.title_left_textview);
		leftImage = (ImageView) titleLayout
				.findViewById(R.id.title_left_imageview);
		middleText = (TextView) titleLayout.findViewById(R.id.title_middle_textview);
		rightText = (TextView) titleLayout
				.findViewById(R.id.title_right_textview);
		rightImage = (ImageView) titleLayout
				.findViewById(R.id.title_right_imageview);
	}

	/**
	 * true shows the image and false removes it from layout with GONE; a null Boolean fails when
	 * it is unboxed.
	 */
	public TitleBar setLeftImage(int res, Boolean goneVisiable) {
		leftImage.setVisibility(goneVisiable ? View.VISIBLE : View.GONE);
		leftImage.setImageResource(res);
		return this;
	}

	public TitleBar setLeftClickListener(View.OnClickListener clickListener) {
		// The listener is attached only while the image is visible, so call setLeftImage with true
		// first, or the listener is silently dropped.
		if (leftImage.getVisibility() == View.VISIBLE) {
			leftImage.setOnClickListener(clickListener);
		}
		return this;
	}

	public TitleBar setLeftText(String text, Boolean goneVisiable) {
		leftText.setVisibility(goneVisiable ? View.VISIBLE : View.GONE);
		leftText.setText(text);
		return this;
	}


}

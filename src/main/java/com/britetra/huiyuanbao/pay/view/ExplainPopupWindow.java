/*
 * Popup window that explains three card types: checking a radio button swaps the text, its color
 * and the image for that type. The constructor sizes the window to full width and 60% of screen
 * height, then dims the host activity's window to alpha 0.3 right away, before show is called. A
 * click on the exit button restores alpha 1 and dismisses the window, and that is the path in this
 * class that undoes the dimming.
 */
package com.britetra.huiyuanbao.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britetra.huiyuanbao.pay.R;

/**
 * 显示银行卡类型说明的弹出窗口
 */

public class ExplainPopupWindow extends PopupWindow implements
		OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageButton exitButton;
	private TextView explainText;
	private ImageView explainImage;
	private RadioButton cardCButton, cardSButton, cardHButton;
	private RadioGroup radioGroup;
	private final Resources resources;
	/**
	 * Kept so the click handler can reach the same window whose alpha the constructor lowered.
	 */
	private Activity activity;
	public ExplainPopupWindow(Activity activity) {
		super(activity);
		this.activity=activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.explain, null);
		// Integer math: on a 1920-pixel-high display the window gets 1920 * 6 / 10 = 1152 pixels;
		// multiplying before dividing keeps the truncation to one step.
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(layout);
		resources = activity.getResources();
		// 设置popWindow的大小
		setHeight(h * 6 / 10);
		this.setWidth(w);

		// 设置popWindow滑进滑出效果
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setOutsideTouchable(false);
		this.update();
		this.setBackgroundDrawable(null);
		// 弹出时使背后的界面变暗
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.3f;
		activity.getWindow().setAttributes(lp);
		// Views must be bound before the listeners below are set, or exitButton and radioGroup
		// would still be null.
		bindViews(layout);
		exitButton.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void bindViews(View view) {
		exitButton = (ImageButton) view.findViewById(R.id.explain_exit);
		explainImage = (ImageView) view.findViewById(R.id.explain_image);
		explainText = (TextView) view.findViewById(R.id.explain_text);
		cardCButton = (RadioButton) view.findViewById(R.id.button_C);
		cardSButton = (RadioButton) view.findViewById(R.id.button_S);
		cardHButton = (RadioButton) view.findViewById(R.id.button_H);
		radioGroup = (RadioGroup) view.findViewById(R.id.explain_radio);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id that matches none of the three buttons leaves the text and image unchanged.
		if (checkedId == R.id.button_C) {
			explainText.setTextColor(resources.getColor(R.color.button1));
			explainText.setText("适合使用IC芯片卡");
			explainImage.setImageResource(R.drawable.prompt1);
		} else if (checkedId == R.id.button_S) {
			explainText.setText("适合使用磁条卡");
			explainText.setTextColor(resources.getColor(R.color.button2));
			explainImage.setImageResource(R.drawable.prompt2);
		} else if (checkedId == R.id.button_H) {
			explainText.setText("适合使用闪付卡");
			explainText.setTextColor(resources.getColor(R.color.button3));
			explainImage.setImageResource(R.drawable.prompt3);
		}
		
	}

	/**
	 * Only exitButton is given this listener, so any click here means the user closed the window.
	 */
	@Override
	public void onClick(View v) {
		// 恢复背后界面的亮度
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);
		this.dismiss();
	}

}

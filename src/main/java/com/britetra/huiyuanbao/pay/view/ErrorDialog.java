/*
 * Shows a message in a dialog built from dialog_layout that neither the back key nor an outside
 * touch can close. The caller has to attach its own listener to exitButton, which gets none here,
 * and call dismiss from it.
 */
package com.britetra.huiyuanbao.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britetra.huiyuanbao.pay.R;

/**
 * 基础的dialog，用于弹窗显示错误信息
 */

public class ErrorDialog {

	private Dialog dialog;
	public ImageButton exitButton;
	private TextView errorText;
	public ErrorDialog (Context context, String message){
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.dialog_layout, null);
		dialog = new Dialog(context,R.style.dialog);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes both the down and up events of the back key, so neither
				// reaches the dialog's default cancel handling.
				if(keyCode == KeyEvent.KEYCODE_BACK)return true;
				return false;
			}
		});
		errorText = (TextView) layout.findViewById(R.id.dialog_error_text);
		errorText.setText(message);
		exitButton = (ImageButton) layout.findViewById(R.id.dialog_error_exit);
	}
	
	public void show(){
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}

}

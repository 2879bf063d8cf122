/*
 * Shows one custom error dialog built from the err_dialog layout and wires its ok and cancel
 * buttons to listeners from the caller; dismiss closes the dialog shown most recently. Each new
 * show replaces the stored reference, so an earlier dialog that is still open can no longer be
 * reached through dismiss.
 */
package com.britetra.huiyuanbao.pay.print;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.britetra.huiyuanbao.pay.R;

public class ErrorDialog {
	private static AlertDialog dialog;
	public static void showErrorDialog(Context context, View.OnClickListener ok, View.OnClickListener cancel){
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// The content view is set only after show, because showing an AlertDialog installs its
		// default layout, which would otherwise replace this one.
		Window window = dialog.getWindow();
		window.setContentView(R.layout.err_dialog);
		ImageButton ok_btn = (ImageButton) window.findViewById(R.id.btn_ok);
		ok_btn.setOnClickListener(ok);
		ImageButton cancel_btn = (ImageButton) window.findViewById(R.id.btn_cancel);
		cancel_btn.setOnClickListener(cancel);
	}

	public static void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
}

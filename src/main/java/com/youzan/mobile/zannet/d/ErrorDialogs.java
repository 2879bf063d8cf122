/*
 * Presents a NetException to the user either as a modal dialog or as a toast. showError picks the
 * form. The dialog path goes through showDialog, which builds an AlertDialog via buildDialog,
 * attaches button colors through setButtonColors, and shows it only on a live Activity.
 */
package com.youzan.mobile.zannet.d;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.youzan.mobile.zannet.R;
import com.youzan.mobile.zannet.exception.NetException;

public class ErrorDialogs {

    public static void showError(NetException error, Context context) {
        // Chooses by the decimal form of the code: e.g. 14101 or 141 gives a dialog with one OK
        // button that just dismisses it, while 1001 or -1 gives a short toast.
        if (String.valueOf(error.code).startsWith("141")) {
          showDialog(context, null, error.getMessage(), "OK",
            null, null, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }, null, null, true);
        } else {
          Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a button only for each non-null label, so a null label hides that button whatever
     * listener is passed; title and message are likewise optional.
     */
    private static AlertDialog buildDialog(
            @NonNull Context context,
            @Nullable String title, @Nullable CharSequence message,
            @Nullable String positiveMessage, @Nullable String negativeMessage, @Nullable String neutralMessage,
            @Nullable DialogInterface.OnClickListener positive, @Nullable DialogInterface.OnClickListener negative,
            @Nullable DialogInterface.OnClickListener neutral, @NonNull boolean cancelable) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(cancelable);

        if (positiveMessage != null) {
            dialog.setPositiveButton(positiveMessage, positive);
        }
        if (neutralMessage != null) {
            dialog.setNeutralButton(neutralMessage, neutral);
        }
        if (negativeMessage != null) {
            dialog.setNegativeButton(negativeMessage, negative);
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        return dialog.create();
    }

  private static void setButtonColors(final AlertDialog dialog, final Context context) {
    // Colors are applied in the show listener because the dialog's buttons are only available once
    // it is shown.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
          .setTextColor(context.getResources().getColor(R.color.dialog_negative));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
          .setTextColor(context.getResources().getColor(R.color.dialog_positive));
      }
    });

  }
    private static void showDialog(
            @NonNull Context context,
            @Nullable String title, @Nullable CharSequence message,
            @Nullable String positiveMessage, @Nullable String negativeMessage, @Nullable String neutralMessage,
            @Nullable DialogInterface.OnClickListener positive, @Nullable DialogInterface.OnClickListener negative,
            @Nullable DialogInterface.OnClickListener neutral, @NonNull boolean cancelable) {
      AlertDialog dialog = buildDialog(context, title, message, positiveMessage, negativeMessage, neutralMessage, positive, negative, neutral, cancelable);

      setButtonColors(dialog, context);

      // A non-Activity context, or an Activity that is finishing, gets no dialog at all, so a
      // 141-prefixed error then shows nothing.
      if (context instanceof Activity) {
            final Activity ac = (Activity) context;
            if (!ac.isFinishing()) {
                dialog.show();
            }
        }
    }
}

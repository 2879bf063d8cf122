/*
 * Builds AlertDialogs from optional titles, messages, custom views and up to three buttons, and
 * gives each dialog the same button text colours. createMessageDialog and createTwoButtonDialog
 * pass through showDialog, which builds with buildDialog, attaches the colour listener and shows
 * the dialog when the context is a live Activity. createDialog and createViewDialog build from a
 * custom view and return the dialog without showing it. setButtonColors only installs an
 * OnShowListener, so the colours take effect when the dialog is shown, and it replaces any show
 * listener set earlier.
 */
package com.youzan.meiye.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.youzan.meiye.ui.R;

public class DialogHelper {
    /**
     * 全定制化dialog
     */
    public static Dialog createDialog(Context context, View view, String title, String positiveString, String negativeString,
                                      DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // Unlike buildDialog, every part goes to the builder even when null, and the dialog comes
        // back unshown; the caller must call show().
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(title)
                .setPositiveButton(positiveString,
                        positiveListener)
                .setNegativeButton(negativeString,
                        negativeListener)
                .create();
        setButtonColors(dialog, context);
        // Back-key cancel and outside-touch cancel both follow the one flag, so with false the
        // dialog closes only through its buttons or from code.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * view定制化dialog
     */
    public static Dialog createViewDialog(Context context, View view, boolean cancelable) {
        // Null title, button texts and listeners leave the given view as the whole content; the
        // result is not shown.
        return DialogHelper.createDialog(context, view, null, null, null,
                null, null, cancelable);
    }

    /**
     * 没有标题，仅内容，且只有一个“确定”按钮的定制化dialog
     *
     * @param context       context
     * @param message       string
     * @param positiveText  正向按钮文字
     * @param positiveListener  正向按钮响应事件
     * @param cancelable        dialog消失即是否可取消
     */
    public static AlertDialog createMessageDialog(@NonNull Context context,
                                                  @Nullable CharSequence message,
                                                  @Nullable String positiveText,
                                                  @Nullable DialogInterface.OnClickListener positiveListener,
                                                  boolean cancelable) {
        // This goes through showDialog, so the dialog is already shown when the context is a
        // non-finishing Activity; only a positive button can appear, and only if positiveText is
        // not null.
        return showDialog(context, null, message, positiveText, null, null, positiveListener, null, null, cancelable);
    }

    /**
     * 含有两个选项按键的定制化dialog
     *
     * @param context       context
     * @param title         标题
     * @param message       内容
     * @param positiveText  正向按钮文字
     * @param negativeText  负向按钮文字
     * @param positiveListener  正向按钮响应事件
     * @param negativeListener  负向按钮响应事件
     * @param cancelable    dialog消失即是否可取消
     */
    public static AlertDialog createTwoButtonDialog(@NonNull Context context,
                                                    @Nullable String title,
                                                    @Nullable CharSequence message,
                                                    @Nullable String positiveText,
                                                    @Nullable String negativeText,
                                                    @Nullable DialogInterface.OnClickListener positiveListener,
                                                    @Nullable DialogInterface.OnClickListener negativeListener,
                                                    boolean cancelable) {
        // No neutral button is passed; the dialog is shown here under the same Activity check as
        // createMessageDialog.
        return showDialog(context, title, message, positiveText, null, negativeText, positiveListener, null, negativeListener, cancelable);
    }

    /**
     * 根据给出的内容显示带button的dialog
     * @param context       context
     * @param title         标题
     * @param message       内容
     * @param positiveText  正向按钮文字
     * @param neutralText   中间按钮文字
     * @param negativeText  负向按钮文字
     * @param positiveListener  正向按钮响应事件
     * @param neutralListener  中间按钮响应事件
     * @param negativeListener  负向按钮响应事件
     * @param cancelable    dialog消失即是否可取消
     */
    public static AlertDialog showDialog(@NonNull Context context, @Nullable String title, @Nullable CharSequence message,
                                         @Nullable String positiveText, @Nullable String neutralText, @Nullable String negativeText,
                                         @Nullable DialogInterface.OnClickListener positiveListener,
                                         @Nullable DialogInterface.OnClickListener neutralListener,
                                         @Nullable DialogInterface.OnClickListener negativeListener,
                                         @NonNull boolean cancelable) {
        // The colour listener must be in place before show() below, because it only runs from
        // OnShowListener and would miss this first show.
        AlertDialog dialog = buildDialog(context, title, message, positiveText, neutralText, negativeText, positiveListener, neutralListener, negativeListener, cancelable);
        setButtonColors(dialog, context);

        // For a non-Activity context or a finishing Activity, showing is skipped and the dialog is
        // still returned, so the caller can tell only through isShowing().
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Buttons are looked up inside onShow because AlertDialog creates its button views while it is
     * being shown; getButton called before that returns null.
     */
    public static void setButtonColors(final AlertDialog dialog, final Context context) {
        // button colors
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.dialog_negative));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.blue));
            }
        });
    }

    /**
     * Each text is applied only when non-null, so a listener whose text is null is dropped and no
     * button appears for it; a null title or message is likewise left off. The dialog is created
     * but neither coloured nor shown.
     */
    public static AlertDialog buildDialog(@NonNull Context context, @Nullable String title, @Nullable CharSequence message,
                                          @Nullable String positiveText, @Nullable String neutralText, @Nullable String negativeText,
                                          @Nullable DialogInterface.OnClickListener positiveListener,
                                          @Nullable DialogInterface.OnClickListener neutralListener,
                                          @Nullable DialogInterface.OnClickListener negativeListener,
                                          @NonNull boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, neutralListener);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        return builder.create();
    }
}

/*
 * Shows or hides the soft keyboard for a view through the InputMethodManager system service.
 */
package com.youzan.meiye.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/*************************************************
 * <p/>
 *     软键盘工具类
 * <p/>
 *************************************************/
public class KeyboardUtil {

    public static void showKeyboard(Activity activity) {
        // Uses the window's currently focused view. If no view has focus this is null, and the
        // overload below does nothing.
        showKeyboard(activity.getWindow().getCurrentFocus());
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            // Focus is requested first so that the view being shown for is the focused one.
            if (!view.hasFocus()) {
                view.requestFocus();
            }

            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            // Focus is cleared first, and the view's window token then tells the input method
            // which window's keyboard to hide.
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                //隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


}

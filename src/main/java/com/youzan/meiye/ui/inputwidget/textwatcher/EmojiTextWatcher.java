/*
 * Watches an EditText and, when an edit inserts characters outside the allowed set, shows a toast
 * and puts back the text from before the edit. beforeTextChanged saves the old text and cursor,
 * and onTextChanged checks only the inserted range. ignoreChange keeps the restoring setText from
 * being recorded or checked again.
 */
package com.youzan.meiye.ui.inputwidget.textwatcher;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;

import com.youzan.meiye.base.R;
import com.youzan.meiye.ui.common.ToastHelper;

public class EmojiTextWatcher extends EditTextWatcher {

    /**
     * Set just before the restoring setText; that call re-enters beforeTextChanged, which then
     * skips saving, and onTextChanged, which clears the flag.
     */
    private boolean ignoreChange;
    private String previousText;
    private int selectionEnd;

    /**
     * A surrogate code unit (0xD800 to 0xDFFF) lies outside every range, so both halves of a
     * character above U+FFFF, most emoji included, count as invalid, as do control codes below
     * 0x20 other than tab, LF and CR, and 0xFFFE and 0xFFFF.
     */
    public static boolean isValidChar(char character) {
        int c = character;
        return (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF));
    }

    /**
     * Stops at the first invalid char; an empty string gives false.
     */
    public static boolean containsInvalidChar(String string) {
        boolean result = false;
        int length = string.length();
        char[] array = string.toCharArray();
        for (int i = 0; i < length; ++i) {
            if (!isValidChar(array[i])) {
                result = true;
                break;
            }
        }
        return result;
    }


    @Override
    public void afterTextChanged(Editable s) {
        //do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!ignoreChange) {
            selectionEnd = editText.getSelectionEnd();
            previousText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!ignoreChange) {
            // -1 means the field had no selection when the edit began, and then nothing is
            // checked.
            if (selectionEnd != -1) {
                // This checks the inserted chars, needing at least 2 chars,
                // the size of a surrogate pair. For example, start 3 and count 2 check chars
                // 3 to 4.
                if (count >= 2) {
                    // 新输入的内容含有非法字符时恢复原文本
                    String insertedContent = s.subSequence(start, start + count).toString();
                    if (containsInvalidChar(insertedContent)) {
                        ignoreChange = true;
                        ToastHelper.showToast(R.string.base_edit_emoji_error);
                        editText.setText(previousText);
                        CharSequence text = editText.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            // The cursor goes to the end of the restored text, not back to the
                            // saved selectionEnd.
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }
            }
        } else {
            ignoreChange = false;
        }
    }
}

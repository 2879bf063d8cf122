/*
 * Base TextWatcher that remembers the one EditText it listens to, so subclasses can use it in
 * their callbacks. bind moves the watcher off any earlier field before attaching; unbind detaches
 * and clears the reference, and does nothing when unbound.
 */
package com.youzan.meiye.ui.inputwidget.textwatcher;

import android.text.TextWatcher;
import android.widget.EditText;

public abstract class EditTextWatcher implements TextWatcher {

    protected EditText editText;

    public void unbind() {
        if (editText != null) {
            editText.removeTextChangedListener(this);
            editText = null;
        }
    }

    public void bind(EditText targetEditText) {
        if (editText != null) {
            editText.removeTextChangedListener(this);
        }
        editText = targetEditText;
        editText.addTextChangedListener(this);
    }

}

/*
 * Lets a web page host set the toolbar action's text and click handler.
 */
package com.youzan.meiye.common.web;

import android.view.View;

public interface WebToolbar {
    void setActionText(String text);

    void setActionClickListener(View.OnClickListener listener);
}

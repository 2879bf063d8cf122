/*
 * Wraps one text with a style chosen by the caller as a single-item print line.
 */
package com.youzan.meiye.orderapi.print2;

import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintLine;

public class SingleTextItem extends PrintLine {

    public SingleTextItem(String content, PrintItem.PrintStyle style) {
        items.add(new PrintItem(content, style));
    }
}

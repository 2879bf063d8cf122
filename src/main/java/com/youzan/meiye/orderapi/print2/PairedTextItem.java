/*
 * Builds a two-item print line: a left label and a right value, with non-breaking spaces removed
 * from both. The right value's byte length, compared with the left's, picks its alignment. justify
 * controls the size given to the right item.
 */
package com.youzan.meiye.orderapi.print2;

import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintLine;
import com.youzan.meiye.base.utils.StringUtil;

public class PairedTextItem extends PrintLine {

    public PairedTextItem(String wild, String right) {
        this(wild, right, false);
    }

    public PairedTextItem(String wild, String right, boolean justify) {
        // Both strings must be non-null, because replace is called on them directly. The byte
        // lengths compared below are measured after the spaces are removed.
        wild = wild.replace("\u00a0", "");
        right = right.replace("\u00a0", "");

        // 右侧文本比左侧长时右对齐
        boolean isRightIsLonger = StringUtil.getByteLength(right) > StringUtil.getByteLength(wild);

        // 左侧：字体0，放大3，左对齐
        items.add(new PrintItem(wild, new PrintItem.PrintStyle()
                .font(0)
                .size(3)
                .align(1)
        ));

        // With justify the right item gets size 0. Otherwise it gets 3, the same size as the left
        // item.
        int halfWidth = justify ? 0 : 3;

        int expFont = 2;

        // The right item uses font 2. Its alignment is 3 only when its byte length exceeds the
        // left's. For example, "a" on the left and "abc" on the right gives 3, while equal lengths
        // give 1.
        items.add(new PrintItem(right,
                new PrintItem.PrintStyle()
                        .font(expFont)
                        .size(halfWidth)
                        .align(isRightIsLonger ? 3 : 1)));
    }
}

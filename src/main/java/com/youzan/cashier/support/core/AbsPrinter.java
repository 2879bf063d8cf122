/*
 * Template for printers. print() hands a list of sections to a background job. That job calls
 * prepare() once, then printItem() for each item of each non-null section, then flush(). The whole
 * job holds one lock on the AbsPrinter class, so jobs from every subclass instance run one at a
 * time. Each item gets its own copy of its section's style, with the print mode forced by the
 * item's kind. Subclasses build and send the device bytes in the three hooks, and can call
 * addEscStyle and shouldFeedPaper from there.
 */
package com.youzan.cashier.support.core;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.youzan.cashier.support.model.NoFeedItem;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintSection;
import com.youzan.cashier.support.model.QrCodeItem;
import com.youzan.cashier.support.model.TextItem;
import com.youzan.cashier.support.utils.EscPosCommands;
import com.youzan.cashier.support.utils.RxUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

public abstract class AbsPrinter implements IPrinter {

    protected PagerType pagerType;

    protected final Map<String, Object> params;

    /**
     * Defaults to COMMON; subclasses branch on it to decide which command prefixes and trailers to
     * add.
     */
    protected Protocol protocol = Protocol.COMMON;

    /**
     * The sections of the most recent print() call, kept so shouldFeedPaper can inspect the job
     * being flushed.
     */
    protected List<PrintSection> items;

    public AbsPrinter(@NonNull PagerType pagerType) {
        this.pagerType = pagerType;
        params = new HashMap<>();
    }

    @Override
    public Observable<?> print(@NonNull final List<PrintSection> sections) {
        items = sections;
        // Nothing runs until the returned Observable is subscribed; on success the callable emits
        // null.
        return Observable.fromCallable((Callable<Object>) () -> {
            synchronized (AbsPrinter.class) {
                try {
                    prepare();
                    for (PrintSection parent : sections) {
                        if (parent == null) {
                            continue;
                        }
                        for (PrintItem child : parent.items) {
                            // A section without a style gets a default one, written back into the
                            // section so its later items reuse the same instance.
                            if (parent.style == null) {
                                parent.style = new PrintStyle();
                            }
                            // The copy keeps the forced print mode below from leaking into the
                            // section's shared style.
                            PrintStyle tmpStyle = (PrintStyle) parent.style.clone();//创建临时style

                            // Mode 1 for QR codes, 2 for text and 0 for anything else; addEscStyle
                            // adds a text size command only for mode 0.
                            if (child instanceof QrCodeItem) {//强行更改打印模式
                                tmpStyle.setPrintMode(1);
                            } else if (child instanceof TextItem) {//强行更改文字模式
                                tmpStyle.setPrintMode(2);
                            } else {
                                tmpStyle.setPrintMode(0);
                            }
                            printItem(tmpStyle, child);
                        }
                    }
                    flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Logged and rethrown, so the error reaches the subscriber's onError and
                    // flush() is skipped for a failing job.
                    throw ex;
                }
            }
            return null;
        }).compose(new RxUtils.IoToMainTransformer());
    }

    @WorkerThread
    protected abstract void prepare() throws DeviceException;

    @WorkerThread
    protected abstract void flush() throws DeviceException;

    @WorkerThread
    protected abstract void printItem(PrintStyle parent, PrintItem child)
            throws DeviceException;

    public PagerType getPagerType() {
        return pagerType;
    }

    /**
     * Returns false only for a job of exactly one non-null section holding exactly one item, where
     * that item is a NoFeedItem. For example, two sections that each hold one NoFeedItem still
     * return true.
     */
    protected boolean shouldFeedPaper() {
        if (items != null && items.size() == 1) {
            PrintSection parent = items.get(0);
            if (parent != null && parent.items != null && parent.items.size() == 1) {
                PrintItem child = parent.items.get(0);
                if (child != null && child instanceof NoFeedItem) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The ESC/POS style commands that go ahead of an item: the section's char width picks the
     * alignment, and its align the text size (0 and 1 normal, 2 double, 3 triple).
     */
    protected static void addEscStyle(List<byte[]> commands, PrintStyle parent) {
        // Values outside 0 to 2 add no alignment command.
        switch (parent.getCharWidth()) {
            case 0:
                commands.add(EscPosCommands.alignLeft());
                break;
            case 1:
                commands.add(EscPosCommands.alignCenter());
                break;
            case 2:
                commands.add(EscPosCommands.alignRight());
                break;
        }
        // QR and text items (modes 1 and 2) get alignment alone; a bold typeface sets the fourth
        // textStyle argument to 1, otherwise 0.
        if (parent.getPrintMode() == 0) {
            boolean isBold = parent.getTypeface() != null && parent.getTypeface().isBold();
            switch (parent.getAlign()) {
                case 0:
                    commands.add(EscPosCommands.textStyle(0, 0, 0, isBold ? 1 : 0, 0));
                    break;
                case 1:
                    commands.add(EscPosCommands.textStyle(0, 0, 0, isBold ? 1 : 0, 0));
                    break;
                case 2:
                    commands.add(EscPosCommands.textStyle(0, 1, 1, isBold ? 1 : 0, 0));
                    break;
                case 3:
                    commands.add(EscPosCommands.textStyle(0, 2, 2, isBold ? 1 : 0, 0));
                    break;
            }
        }
    }
}

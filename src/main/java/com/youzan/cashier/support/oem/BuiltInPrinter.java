package com.youzan.cashier.support.oem;

import com.youzan.cashier.support.core.AbsPrinter;
import com.youzan.cashier.support.core.DeviceException;
import com.youzan.cashier.support.core.PrintStyle;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.utils.ByteUtils;
import com.youzan.cashier.support.utils.EscPosCommands;
import com.youzan.cashier.support.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The printer built into a POS terminal, driven through its maker's SDK with raw ESC/POS bytes:
 * like BTPrinter, a job is built up in commands and handed over whole on flush. The printer's state
 * is read before each job, so a job on a printer out of paper, busy or not answering fails with
 * that code and prints nothing.
 */
public abstract class BuiltInPrinter extends AbsPrinter {

    private List<byte[]> commands;

    protected BuiltInPrinter(PagerType pagerType) {
        super(pagerType);
        protocol = Protocol.ESC;
    }

    /**
     * The printer's state as a print result code: 0 ready, 1 not connected, 2 out of paper,
     * 4 busy.
     */
    protected abstract int readStatus();

    protected abstract void send(byte[] job) throws DeviceException;

    @Override
    protected void prepare() throws DeviceException {
        int status = readStatus();
        if (status != 0) {
            throw new DeviceException(status, getName() + " not ready");
        }
        commands = new ArrayList<>();
    }

    @Override
    protected void printItem(PrintStyle parent, PrintItem child) throws DeviceException {
        byte[] itemBytes = child.render(getPagerType(), this.getClass(), parent, protocol);
        if (itemBytes == null || itemBytes.length == 0) {
            return;
        }
        addEscStyle(commands, parent);
        commands.add(itemBytes);
    }

    @Override
    protected void flush() throws DeviceException {
        if (shouldFeedPaper()) {
            commands.add(EscPosCommands.cutPaper());
        }
        send(ByteUtils.merge(commands));
    }

    @Override
    public Observable<Integer> checkStatus() {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return readStatus();
            }
        }).compose(new RxUtils.IoToMainTransformer<Integer>());
    }

    @Override
    public String getAddress() {
        return "built-in";
    }
}

/*
 * Bluetooth printer speaking ESC/POS or TSPL over a BTConnection. prepare() starts a fresh command
 * list, adding label setup commands for TSPL. printItem() appends each rendered item, preceded by
 * its style commands for ESC. flush() appends the protocol's trailer and writes everything as one
 * merged buffer. Connection calls delegate to the connection field, so it must be assigned before
 * use.
 */
package com.youzan.cashier.support.core;

import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.utils.ByteUtils;
import com.youzan.cashier.support.utils.EscPosCommands;
import com.youzan.cashier.support.utils.RxUtils;
import com.youzan.cashier.support.utils.TSPLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public abstract class BTPrinter extends AbsPrinter implements IMoneyBox, Connection2 {

    protected BTConnection connection;

    protected List<byte[]> commands;

    /**
     * Passes a null paper type, so getPagerType() returns null unless a subclass assigns
     * pagerType.
     */
    protected BTPrinter() {
        super(null);
    }

    @Override
    protected void prepare() throws DeviceException {
        commands = new ArrayList<>();
        if (protocol.equals(Protocol.TSPL)) {
            commands.add(TSPLHelper.size(56, 30));
            commands.add(TSPLHelper.clear());
            commands.add(TSPLHelper.offset(150, 20));
        }
    }

    @Override
    protected void printItem(PrintStyle parent, PrintItem child) throws DeviceException {
        byte[] itemBytes = child.render(getPagerType(), this.getClass(), parent, protocol);
        // An item that renders to nothing adds no style commands either.
        if (itemBytes == null || itemBytes.length == 0) {
            return;
        }
        if (protocol.equals(Protocol.ESC)) {
            addEscStyle(commands, parent);
        }
        commands.add(itemBytes);
    }

    @Override
    public Observable connect() {
        return connection.connect();
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public Observable<Integer> checkStatus() {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // 0 means connected, 1 not connected.
                return isConnected() ? 0 : 1;
            }
        }).compose(new RxUtils.IoToMainTransformer());
    }

    @Override
    public String getAddress() {
        return connection.getAddress();
    }

    @Override
    public String getName() {
        return "BTPrinter";
    }

    @Override
    protected void flush() throws DeviceException {
        // An ESC job ends with a paper cut unless it is a single NoFeedItem; COMMON jobs get no
        // trailer.
        if (protocol.equals(Protocol.ESC)) {
            if (shouldFeedPaper()) {
                commands.add(EscPosCommands.cutPaper());
            }
        } else if (protocol.equals(Protocol.TSPL)) {
            commands.add(TSPLHelper.print(1));
        }
        try {
            connection.write(ByteUtils.merge(commands));
        } catch (IOException ex) {
            // Write failures surface as a DeviceException with code 5.
            throw new DeviceException(5, ex);
        }
    }
}

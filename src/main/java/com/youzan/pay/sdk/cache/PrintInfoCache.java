/*
 * Stores PrintInfo records in the "/print" subdirectory, one file per order ID, through a single
 * private instance built when the class loads.
 */
package com.youzan.pay.sdk.cache;

import com.youzan.pay.sdk.bean.PrintInfo;

/**
 * 收银信息本地缓存
 */
public class PrintInfoCache extends BaseCache<PrintInfo> {

    public static boolean save(PrintInfo printInfo) {
        // The order ID becomes the file name, so saving the same order again overwrites the
        // earlier record.
        return instance.put(printInfo.getOrderId(), printInfo);
    }

    public static PrintInfo getPrintInfo(String orderId) {
        return instance.get(orderId);
    }

    private static String path = "/print";
    /**
     * Must stay below path: static fields initialize in text order, and above it super would
     * receive null and build a ".../POSSDKnull" folder.
     */
    private static PrintInfoCache instance = new PrintInfoCache();

    private PrintInfoCache() {
        super(path);
    }

    @Override
    public Class getValueClass() {
        return PrintInfo.class;
    }
}

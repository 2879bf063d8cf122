/*
 * Holds one SQLite connection to the PayDbHelper database for the whole process, and reads and
 * writes trade and merchant records in it. The connection is reference-counted, so nested open
 * calls share it. initialize must run before getInstance, and openDatabase must run before the
 * static insert and query methods, because the static database field is only assigned there.
 * Records come back as a single '&'-joined string rather than as objects.
 */
package com.britetra.huiyuanbao.pay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

public class CardDatabase {
    private static PayDbHelper dbHelper;
    private static CardDatabase instance;
    private static SQLiteDatabase database;
    private static DecimalFormat seqFormat12 = new DecimalFormat("000000000000");
    private static DecimalFormat format4 = new DecimalFormat("0000");
    private static DecimalFormat format3 = new DecimalFormat("000");
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the connection is opened when
     * the count goes from 0 to 1 and closed when it returns to 0.
     */
    private static AtomicInteger openCount = new AtomicInteger();

    /**
     * Throws until initialize has run once, so callers never get a null instance.
     */
    public static synchronized CardDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException(CardDatabase.class.getSimpleName() + " is not initialized, " + "call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, auto-boxed into a Long.
     */
    public static Long insertTradeRecord(String voucher, String amount, String authre, String batno, String serno) {
        ContentValues cv = new ContentValues();
        cv.put("amount", amount);
        cv.put("voucher", voucher);
        cv.put("authre", authre);
        cv.put("batno", batno);
        cv.put("serno", serno);
        Long rowId = CardDatabase.database.insert("TradeRecord", null, cv);
        return rowId;
    }

    /**
     * Returns "amount&authre&batno&serno" from the first row whose voucher matches, or null if
     * none does. For example, amount "100", authre "A1", batno "000001" and serno "000123" give
     * "100&A1&000001&000123". A null column is concatenated as the text "null".
     */
    public static String queryTradeRecord(String voucher) {
        String amount = null;
        String authre = null;
        String batno = null;
        String serno = null;
        Boolean b = false;
        Cursor cursor = CardDatabase.database.query("TradeRecord", null, "voucher=?", new String[]{voucher}, null, null, null);
        b = cursor.moveToFirst();
        if (b) {
            amount = cursor.getString(cursor.getColumnIndex("amount"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            authre = cursor.getString(cursor.getColumnIndex("authre"));
            batno = cursor.getString(cursor.getColumnIndex("batno"));
            serno = cursor.getString(cursor.getColumnIndex("serno"));
            // The cursor is closed on both return paths so it is not leaked.
            cursor.close();
            return amount + "&" + authre + "&" + batno + "&" + serno;
        }
        cursor.close();
        return null;
    }

    /**
     * The merchant stored under merchantNo as "name&remark&termNo&batchNo", or null.
     */
    public static String queryMerchant(String merchantNo) {
        // Columns are then read by their position in this projection, so their order fixes the
        // order of the returned fields.
        Cursor cursor = CardDatabase.database.query("MerchantRecord", new String[]{"name", "remark", "termno", "batno"}, "merno=?", new String[]{merchantNo}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0) + "&" + cursor.getString(1) + "&" + cursor.getString(2) + "&" + cursor.getString(3);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Only the first call has any effect; later calls with a different Context keep the first
     * helper.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new CardDatabase();
            if (dbHelper == null) {
                dbHelper = new PayDbHelper(context);
            }
        }
    }

    /**
     * Only the first of several overlapping calls opens the connection; later calls return the
     * same shared object.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }

        return database;
    }

    /**
     * Each call must balance an earlier openDatabase; the connection is closed only when the last
     * holder releases it.
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}

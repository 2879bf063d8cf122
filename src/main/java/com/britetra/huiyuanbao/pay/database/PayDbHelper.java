/*
 * Creates and versions the local SQLite file onecomm_pay.db at schema version 1. onCreate builds
 * its six tables the first time the file is opened. onUpgrade is empty, so raising the version
 * number leaves the existing tables unchanged.
 */
package com.britetra.huiyuanbao.pay.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayDbHelper extends SQLiteOpenHelper {
    public PayDbHelper(Context context) {
        super(context, "onecomm_pay.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Tab_OfflineData(_id integer primary key,data text)");
        db.execSQL("create table Tab_ICOnlineData(_id integer primary key,data text)");
        db.execSQL("create table Tab_CZData(_id integer primary key,data text)");
        // Unlike the other tables, _id here is not a primary key, so it does not alias the rowid
        // and may repeat.
        db.execSQL("create table Tab_TotalData(_id integer,Jamount integer,Jsum integer,Damount integer,Dsum integer)");
        // CardDatabase reads and writes this table and MerchantRecord by these column names.
        db.execSQL("create table TradeRecord(_id integer primary key,amount text,voucher text,authre text,batno text,serno text)");
        db.execSQL("create table MerchantRecord(_id integer primary key,merno text,name text,remark text,termno text,batno text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

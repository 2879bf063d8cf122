/*
 * Prints one copy of a card payment slip on the terminal printer and reports the outcome on the
 * EventBus. printReceipt stores its arguments and builds an anonymous Printer.a_2. Its three
 * overrides connect MasterClient to the activity, react to an integer status, and write the slip
 * line by line from the PaymentInfo getters; b() is then called on the object. copyNo selects the
 * merchant or cardholder stub heading and is carried in every RetryState posted, so a listener can
 * tell which copy finished, while a status of 240 opens a reprint dialog that calls printReceipt
 * again with the same arguments. stopPrinting and releaseDevice reconnect MasterClient through the
 * activity field, which only printReceipt sets.
 */
package com.britetra.huiyuanbao.pay.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.britetra.huiyuanbao.pay.Bean.GetCardType;
import com.britetra.huiyuanbao.pay.Bean.PaymentInfo;
import com.britetra.huiyuanbao.pay.Bean.RetryState;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class ReceiptPrinter{
    /**
     * Set from printReceipt's info argument; the print callbacks read the parameter directly, not
     * this field.
     */
    private PaymentInfo transInfo;
    /**
     * Read by releaseDevice; null until printReceipt has run once.
     */
    private Activity activity;
    private int copyNo;  //copyNo 1为商户联，否则为持卡人联

    //停止打印
    public void stopPrinting() {
        // Delegates to releaseDevice, so it uses the activity saved by the last printReceipt call;
        // also called when starting the job throws RequestException.
        releaseDevice();
    }



    /**
     * Arguments are final because the anonymous callbacks and the dialog listeners capture them;
     * inside those callbacks info, activity and copyNo refer to these parameters, not the fields.
     */
    public void printReceipt(final PaymentInfo info, final Activity activity, final int copyNo){


        // Saving to the fields first lets stopPrinting and releaseDevice reach the activity later.
        this.copyNo = copyNo;
        this.activity = activity;
        this.transInfo = info;

        try {

            // The callback object is built and started with b() at the end of the block; only
            // RequestException is handled here.
            new Printer.a_2() {

                @Override
                public void a() {
                    try {
                        // Each of the four connect exceptions is printed and swallowed, so this
                        // callback returns normally even when the connection fails.
                        com.landicorp.android.eptapi.ipc.MasterClient.getInstance().connect(activity);
                    } catch (ServiceOccupiedException e) {
                        e.printStackTrace();
                    } catch (ReloginException e) {
                        e.printStackTrace();
                    } catch (UnsupportMultiProcess unsupportMultiProcess) {
                        unsupportMultiProcess.printStackTrace();
                    } catch (RequestException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void a(int i) {
                    // Status 0 posts RetryState(true, copyNo) on the event bus and 240 shows the
                    // reprint dialog. Any other status posts RetryState(false, copyNo).
                    switch (i) {
                        //打印成功的处理
                        case 0:{
                            /**
                             * 打印成功的处理
                             * */

                            org.greenrobot.eventbus.EventBus.getDefault().post(new RetryState(true,copyNo));
                            break;
                        }

                        //打印机缺纸
                        case 240:
                            // No RetryState is posted on this path, so a listener hears only from
                            // a reprinted job, or nothing if the user declines.
                            // setCancelable(false) below stops the back key from dismissing the
                            // dialog, so one of the two buttons must be chosen.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("打印缺纸，请换纸重打印");
                            builder.setTitle("提示");
                            builder.setPositiveButton("重打印", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Starts a whole new print job with the same info, activity
                                    // and copyNo, so the slip prints again from its top and its
                                    // status goes to a new callback.
                                    printReceipt(info,activity,copyNo);
                                }
                            });
                            builder.setNegativeButton("不打印", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    builder.create().dismiss();
                                    // Declining closes the activity instead of posting a
                                    // RetryState.
                                    activity.finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();


                            break;

                        default:
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RetryState(false,copyNo));
                            break;
                    }

                }

                @Override
                public void a(Printer printer) throws Exception {

                    printer.b(2);
                    //设置打印格式
                    Printer.Format format = new Printer.Format();

                    // One Format instance is changed in place and passed to the printer again
                    // after each change, so how a section prints depends on the calls made before
                    // it. Later sections repeat the same setup calls before each heading and
                    // before each value.
                    format.a(Printer.Format.a);
                    format.a(Printer.Format.h);
                    format.a(Printer.Format.y);
                    printer.a(Printer.SpeedMode.SLOWMODE);
                    printer.a(format);
                    printer.a("  POS签购单   \n");

                    printer.a("-----------------------------------\n");


                    format.a(Printer.Format.u);
                    format.a(Printer.Format.HzSize.DOT24x24);
                    printer.a(format);
                    if(copyNo == 1)
                    printer.a("                 商户存根\n");
                    else
                    printer.a("                 持卡人存根\n");





                    format.a(Printer.Format.u);
                    format.a(Printer.Format.g);
                    format.a(Printer.Format.AscSize.DOT16x8);
                    format.a(Printer.Format.HzSize.DOT16x16);
                    printer.a(format);
                    printer.a(format, "商户名称(MERCHANT NAME):\n");
                    printer.a(format, info.getTxnType()+"\n");

                    printer.a(format, "商户编号(MERCHANT NO)       终端编号(TERMINAL NO)\n");
                    format.a(Printer.Format.AscSize.DOT24x12);
                    format.a(Printer.Format.g);
                    printer.a(format);
                    printer.a(info.getAmount()+"        "+info.getCurrency()+"\n");


                    // The whole card number block, heading included, is skipped when getCardNo is
                    // null.
                    if(info.getCardNo()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format, "卡号(CARD NUMBER):\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        // The number prints only when isCardChecked is false and a card type is
                        // set; otherwise the heading stands alone. The suffix follows the entry
                        // type: swipe /S, contact /I, contactless /C, and any other GetCardType
                        // value prints no number.
                        if(!info.isCardChecked() && info.getCardType()!=null){
                            GetCardType type = info.getCardType();
                            switch (type){
                                case swipe:
                                    printer.a(info.getCardNo()+"  /S\n");
                                    break;
                                case contactIC:
                                    printer.a(info.getCardNo()+"  /I\n");
                                    break;
                                case contactlessIC:
                                    printer.a(info.getCardNo()+"  /C\n");
                                    break;
                            }

                        }


                    }


                    // Time and stan share one line and print only when getTime is not null.
                    if(info.getTime()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"发卡行(ISSUER)         收单行号(ACQ NO)\n");
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.c);
                        printer.a(format);
                        printer.a(info.getTime()+"    "+info.getStan()+"\n");
                    }


                    // No format calls come before this heading, so it reuses whatever the
                    // preceding block left on format, which differs when the time block above was
                    // skipped.
                    printer.a(format, "交易类型(TRANS TYPE):\n");
                    format.a(Printer.Format.y);
                    format.a(Printer.Format.HzSize.DOT16x16);
                    printer.a(format);
                    // The same getPin text is compared with the sale string further down to decide
                    // whether the chip data lines print.
                    printer.a(info.getPin()+"\n");



                    format.a(Printer.Format.u);
                    format.a(Printer.Format.g);
                    format.a(Printer.Format.AscSize.DOT16x8);
                    format.a(Printer.Format.HzSize.DOT16x16);
                    printer.a(format);
                    printer.a(format,"批次号(BATCH NO)         凭证号(VOUCHER NO)\n");
                    format.a(Printer.Format.AscSize.DOT24x12);
                    format.a(Printer.Format.g);
                    printer.a(format);
                    // These two values print on every slip; a null getter result is concatenated
                    // as the text "null".
                    printer.a(info.getTrack2()+"         "+info.getTrack3()+"\n");





                    // Printed only when getMerchantNo is not null.
                    if(info.getMerchantNo()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"授权码（AUTH NO）\n");
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.l);
                        printer.a(format);
                        printer.a(info.getMerchantNo()+"\n");

                    }


                    format.a(Printer.Format.u);
                    format.a(Printer.Format.g);
                    format.a(Printer.Format.AscSize.DOT16x8);
                    format.a(Printer.Format.HzSize.DOT16x16);
                    printer.a(format);
                    printer.a(format,"日期/时间（DATE/TIME）\n");
                    format.a(Printer.Format.AscSize.DOT24x12);
                    format.a(Printer.Format.g);
                    printer.a(format);
                    // Printed on every slip; like the values above, a null expiry appears as
                    // "null".
                    printer.a(info.getExpiry()+"\n");



                    if(info.getSerialNo()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"检索参考号(REFERNO)         有效期(MOUNT)\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        // When getAuthCode is null, only the serial number goes on this line;
                        // otherwise both share it.
                        if(info.getAuthCode()==null)
                            printer.a(info.getSerialNo()+"\n");
                        else
                            printer.a(info.getSerialNo()+"     "+info.getAuthCode()+"\n");

                    }

                    // This amount block and the two after it each print only when their getter is
                    // non-null, and prefix the value with "RMB:" exactly as the getter returns it,
                    // with no reformatting here.
                    if(info.getBatchNo()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"交易金额(MOUNT):\n");
                        format.a(Printer.Format.l);
                        format.a(Printer.Format.c);
                        printer.a(format);
                        printer.a("RMB:"+info.getBatchNo()+"\n");
                    }

                    if(info.getField55()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"退款金额(VOID MOUNT):\n");
                        format.a(Printer.Format.l);
                        format.a(Printer.Format.c);
                        printer.a(format);
                        printer.a("RMB:"+info.getField55()+"\n");
                    }

                    if(info.getField56()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"总金额(VOID MOUNT):\n");
                        format.a(Printer.Format.l);
                        format.a(Printer.Format.c);
                        printer.a(format);
                        printer.a("RMB:"+info.getField56()+"\n");
                    }


                    // The order-number blocks from here on follow one pattern: a heading, then the
                    // value on its own line, each skipped when its getter returns null.
                    if(info.getTerminalNo()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"支付订单号（PAYORDER NO）\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        printer.a(info.getTerminalNo()+"\n");
                    }

                    if(info.getDate()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"商户订单号（PAYORDER NO）\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        printer.a(info.getDate()+"\n");
                    }

                    if(info.getField57()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"原订单号（PREMERORDER NO）\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        printer.a(info.getField57()+"\n");
                    }

                    if(info.getField59()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"微信退款订单号（WHCHATTREF NO）\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        printer.a(info.getField59()+"\n");
                    }

                    if(info.getField60()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"商户退款订单号（MERCREF NO）\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        printer.a(info.getField60()+"\n");
                    }


                    // A null card type skips this block and swipe prints nothing. For contact and
                    // contactless cards, the six chip data lines print only when getPin equals the
                    // sale text exactly, so other transaction types leave them out.
                    if(info.getCardType()!=null){
                        GetCardType type = info.getCardType();
                        switch (type){
                            case swipe:
                                break;
                            case contactIC:
                            case contactlessIC:
                                if(info.getPin().equals("消费(SALE)")) {
                                    format.a(Printer.Format.AscSize.DOT16x8);
                                    format.a(Printer.Format.g);
                                    printer.a(format);
                                    printer.a("ARQC:" + info.getRemark() + "\n");
                                    printer.a("AID:" + info.getSign() + "\n");
                                    printer.a("TVR:" + info.getCardHolder() + "\n");
                                    printer.a("TSI:" + info.getCardBrand() + "\n");
                                    printer.a("ATC:" + info.getIssuer() + "\n");
                                    printer.a("PAN SN:" + info.getCardSeq() + "\n");
                                }
                                break;
                        }
                    }



                    // The condition is constant, so the remark heading with the operator number
                    // from getReferenceNo appears on every slip.
                    if(true){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"备注(REFERENCE)       操作员号:"+info.getReferenceNo()+"\n");
                    }

                    format.a(Printer.Format.u);
                    format.a(Printer.Format.HzSize.DOT24x24);
                    printer.a(format);
                    // isCardChecked marks a reprinted slip: it adds this marker and, in the card
                    // block above, suppresses the card number value.
                    if(info.isCardChecked())
                    printer.a("重打印交易凭条\n");



                    // Printed only when getField58 is not null, after the reprint marker and
                    // before the signature area.
                    if(info.getField58()!=null){
                        format.a(Printer.Format.u);
                        format.a(Printer.Format.g);
                        format.a(Printer.Format.AscSize.DOT16x8);
                        format.a(Printer.Format.HzSize.DOT16x16);
                        printer.a(format);
                        printer.a(format,"原凭证号（PREVOUCHER）\n");
                        format.a(Printer.Format.AscSize.DOT24x12);
                        format.a(Printer.Format.g);
                        printer.a(format);
                        printer.a(info.getField58()+"\n");
                    }


                    format.a(Printer.Format.u);
                    format.a(Printer.Format.HzSize.DOT24x24);
                    printer.a(format);
                    // The two extra newlines leave blank lines under the signature label.
                    printer.a("持卡人签名:\n\n\n");

                    printer.a("-----------------------------------\n");
                    format.a(Printer.Format.u);
                    format.a(Printer.Format.HzSize.DOT16x16);
                    printer.a(format);
                    printer.a("本人确认以上交易，同意记入本卡账户\n");


                    printer.a(5);




                }

            }.b();

        } catch (RequestException e) {
            // The stack trace is printed, then stopPrinting reconnects through releaseDevice and
            // the message is logged; no RetryState is posted on this path.
            e.printStackTrace();
            stopPrinting();
            Log.e("test-exception",e.getMessage());

        }

    }

    /**
     * Calls MasterClient connect with the activity field and swallows each of the four exceptions,
     * so callers get no sign of a failure; the field is set only by printReceipt.
     */
    public void releaseDevice(){
        try {
            com.landicorp.android.eptapi.ipc.MasterClient.getInstance().connect(activity);
        } catch (RequestException e) {
            e.printStackTrace();
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess unsupportMultiProcess) {
            unsupportMultiProcess.printStackTrace();
        }


    }






}

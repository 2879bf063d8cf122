/*
 * Prints an order receipt on an attached printer. printReceipt checks the order, looks up
 * printers, builds print sections from the department info and the order through OrderPrinter, and
 * hands them to PrintHelper. Each result code from the printer is turned into a toast by
 * handleErrorCode, and an optional PrintCallback learns of success or failure. onSuccess is called
 * after each emitted result list, even when its codes report errors.
 */
package com.youzan.meiye.common.print;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.youzan.cashier.support.DeviceInfo;
import com.youzan.cashier.support.DeviceManager;
import com.youzan.cashier.support.model.PrintSection;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.PrintHelper;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.utils.TechTitleUtil;
import com.youzan.meiye.orderapi.print.OrderPrinter;
import com.youzan.meiye.ui.common.ToastHelper;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class ReceiptPrinter {

    /**
     * A null order shows an error toast and fails at once. With no printer, the error message is
     * shown only when isConfirm is false and the context is an Activity, yet the callback fails in
     * both cases. cut is forwarded to PrintHelper.
     */
    public static void printReceipt(Context context, Parcelable orderDetail, boolean isConfirm, boolean cut, final PrintCallback callback) {
        if (orderDetail == null) {
            ToastHelper.showToast(R.string.intent_error);
            if (callback != null) {
                callback.onFailure();
            }
        } else {
            List<DeviceInfo> list = DeviceManager.getInstance().getPrinters(8);
            // A null printer list is handled the same as an empty one.
            if (list == null || list.isEmpty()) {
                if (!isConfirm) {
                    if (context instanceof Activity) {
                        showPrinterError(context, callback);
                    }
                }
                if (callback != null) {
                    callback.onFailure();
                }
            } else {
                DepartmentInfo itemInfo = AccountApi.getInstance().getStore().getDepartmentOrEmpty();
                String tech = TechTitleUtil.replaceTechTitle("　 技师");
                String price = TechTitleUtil.replaceTechTitle(AppHolder.getInstance().getString(R.string.order_goods_unlock_tech_default));

                List<PrintSection> sections = OrderPrinter
                        .buildPrintLines(itemInfo.deptName, itemInfo.deptShortUrl, tech, price, orderDetail);
                // Passing a null device makes printList use the PrintHelper overload without a
                // device argument.
                printList(sections, null, cut, callback);

            }
        }
    }


    public interface PrintCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Shows a fixed printer error message; printReceipt reports the failure to the callback
     * itself.
     */
    private static void showPrinterError(Context context, final PrintCallback callback) {
        ToastHelper.showMessage("内置打印机状态异常,请重试!");
    }

    /**
     * A null device selects PrintHelper.print without a device; tag carries the value printReceipt
     * calls cut. An error from the observable reaches onFailure; otherwise every code in the
     * emitted list is toasted before onSuccess.
     */
    private static void printList(List<PrintSection> sections, DeviceInfo device, boolean tag, final PrintCallback callback) {
        Observable<List<Integer>> observable = (device == null)
                ? PrintHelper.print(sections, tag)
                : PrintHelper.print(sections, device, tag);
        observable
                .subscribe(new Action1<List<Integer>>() {
                    @Override
                    public void call(List<Integer> results) {
                        for (Integer r : results) {
                            handleErrorCode(r);
                        }

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Returns true only for code 0; every other code shows a toast and returns false, with -1 and
     * any unlisted code sharing the unknown-error message. printList ignores the return value.
     */
    public static boolean handleErrorCode(int code) {
        switch (code) {
            case 1:
                ToastHelper.showToast(R.string.device_error_not_connect);
                break;

            case 2:
                ToastHelper.showToast(R.string.device_error_out_of_pager);
                break;

            case 3:
                ToastHelper.showToast(R.string.device_error_not_support_action);
                break;

            case 4:
                ToastHelper.showToast(R.string.device_error_busy);
                break;

            case 5:
                ToastHelper.showToast(R.string.device_error);
                break;

            // Success shows no toast.
            case 0:
                return true;

            case -1:
                ToastHelper.showToast(R.string.device_error_unknown);
                break;

            default:
                ToastHelper.showToast(R.string.device_error_unknown);
                break;
        }

        return false;
    }
}

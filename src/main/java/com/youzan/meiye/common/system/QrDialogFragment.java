/*
 * Dialog that shows a QR code with an optional title, subtitle, amount, amount tag and statement,
 * each hidden when blank. The ARGS_TYPE argument selects where the code comes from: a Base64 image
 * decoded directly, an image fetched from QrCodeService, or a bitmap generated from ARGS_URL on an
 * io thread. Arguments are read in onCreate, views are built in onCreateDialog, and the Activity
 * stored in onAttach is used throughout. Screen brightness is reset while the dialog lives;
 * onDestroy restores the saved level and clears pending loads.
 */
package com.youzan.meiye.common.system;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.youzan.meiye.base.utils.QrCodeUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.http.service2.QrCodeService;
import com.youzan.meiye.common.model.QrCodeResult;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.meiye.ui.common.ScreenBrightnessHelper;
import com.youzan.mobile.zannet.f.SilentSubscriber;

import rx.Observable;
import rx.Subscriber;

public class QrDialogFragment extends DialogFragment {

    /**
     * Last QR bitmap shown, whichever source produced it; cleared in onDestroy.
     */
    private Bitmap bitmap;
    private ImageView qrImage;
    private Activity activity;
    private String url;
    private TextView titleView;
    private TextView subTitleView;
    private TextView amountView;
    private TextView amountTagView;

    private TextView statementView;

    private String title;
    private String subTitle;
    private String amountYuan;
    private String statement;
    private String amountTag;
    /**
     * Window brightness read in onCreate before the reset and written back in onDestroy.
     */
    private float originalBrightness;
    private String content;//普通的value
    public static final int TYPE_BITMAP = 1; //value就是base64图片二维码
    /**
     * Each type is one more than the last, giving 1, 2 and 3 for the switch in onCreateDialog.
     */
    public static final int TYPE_SHORT_LINK_QR = TYPE_BITMAP + 1; // value就是短线，走其他逻辑拿出展示二维码。
    public static final int TYPE_QR_CREATE = TYPE_SHORT_LINK_QR + 1;//地址生成二维码
    /**
     * This default is overwritten in onCreate(). A missing ARGS_TYPE reads as 0 and falls into the
     * switch's default branch, so no code is shown.
     */
    private int qrType = TYPE_QR_CREATE;
    private QrCodeService qrApi = new QrCodeService();
    /**
     * Both async QR paths add here; clear() in onDestroy unsubscribes them and leaves the
     * composite usable.
     */
    private rx.subscriptions.CompositeSubscription disposables = new rx.subscriptions.CompositeSubscription();
    /**
     * Passed through to QrCodeService.createQrCode; false when the argument is absent.
     */
    private boolean useShortLink; //短网址

    private void showBitmapQr(String value) {
        // Decoding runs synchronously on the thread calling onCreateDialog.
        bitmap = QrCodeUtil.decodeBase64Image(value);
        qrImage.setImageBitmap(bitmap);
    }

    private void loadShortLinkQr(String value) {
        // The subscription is kept in disposables so that onDestroy() releases it. The image is set only
        // on success.
        disposables.add(qrApi.createQrCode(value, useShortLink)
                .subscribe(new SilentSubscriber<QrCodeResult>() {
                    @Override
                    public void onNext(QrCodeResult result) {
                        super.onNext(result);
                        bitmap = QrCodeUtil.decodeBase64Image(result.base64);
                        qrImage.setImageBitmap(QrCodeUtil.decodeBase64Image(result.base64));
                    }
                }));
    }

    private void generateQrAsync(final String link) {
        // The QR is built on an io thread and delivered on the main thread, where setImageBitmap
        // runs.
        disposables.add(Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    Bitmap qr = QrCodeUtil.createQrCode(link, 200, 1, 0xffffffff);
                    // Only onNext or onError is ever signalled; a WriterException reaches the
                    // empty onError and leaves the image unset.
                    subscriber.onNext(qr);
                } catch (WriterException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Bitmap bitmap) {
                QrDialogFragment.this.bitmap = bitmap;
                qrImage.setImageBitmap(bitmap);
            }
        }));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity is stored here because onCreate() and onCreateDialog() use it, so attach must
        // happen first.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The bundle is dereferenced without a null check, so arguments are required; keys absent
        // from it read as null, or false for ARGS_USE_SHORT_LINK.
        url = bundle.getString("ARGS_URL");
        title = bundle.getString("ARGS_TITLE");
        subTitle = bundle.getString("ARGS_SUB_TITLE");
        amountYuan = bundle.getString("ARGS_AMOUNT_YUAN");
        statement = bundle.getString("ARGS_STATEMENT");
        content = bundle.getString("ARGS_CONTENT");
        amountTag = bundle.getString("ARGS_AMOUNT_TAG");
        qrType = bundle.getInt("ARGS_TYPE");
        useShortLink = bundle.getBoolean("ARGS_USE_SHORT_LINK", false);
        // The current brightness is saved before the reset so that onDestroy() can restore it.
        originalBrightness = ScreenBrightnessHelper.getBrightness(activity.getWindow());
        ScreenBrightnessHelper.resetBrightness(activity.getWindow());
    }

    /**
     * Always builds a TYPE_BITMAP dialog, so qr must be a Base64 image; ARGS_URL and
     * ARGS_USE_SHORT_LINK are not set here.
     */
    public static QrDialogFragment newInstance(@NonNull String qr, @Nullable String title, @Nullable String subTitle, @Nullable String amountYuan, @Nullable String amountTag, @Nullable String statement) {
        QrDialogFragment qrDialogFragment = new QrDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_CONTENT", qr);
        bundle.putString("ARGS_TITLE", title);
        bundle.putString("ARGS_SUB_TITLE", subTitle);
        bundle.putString("ARGS_AMOUNT_YUAN", amountYuan);
        bundle.putString("ARGS_STATEMENT", statement);
        bundle.putString("ARGS_AMOUNT_TAG", amountTag);
        bundle.putInt("ARGS_TYPE", TYPE_BITMAP);
        qrDialogFragment.setArguments(bundle);
        return qrDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.fragment_qr_dialog, null);
        qrImage = (ImageView) rootView.findViewById(R.id.qr_dialog_qr);
        titleView = (TextView) rootView.findViewById(R.id.qr_dialog_title);
        subTitleView = (TextView) rootView.findViewById(R.id.qr_dialog_sub_title);
        amountView = (TextView) rootView.findViewById(R.id.qr_dialog_amount);
        statementView = (TextView) rootView.findViewById(R.id.qr_dialog_statement);
        amountTagView = (TextView) rootView.findViewById(R.id.qr_dialog_amount_tag);
        if (StringUtil.isNotBlank(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (StringUtil.isBlank(subTitle)) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        }

        if (StringUtil.isBlank(amountYuan)) {
            amountView.setVisibility(View.GONE);
        } else {
            amountView.setVisibility(View.VISIBLE);
            amountView.setText(amountYuan);
        }

        if (StringUtil.isNotBlank(statement)) {
            statementView.setVisibility(View.VISIBLE);
            statementView.setText(statement);
        } else {
            statementView.setVisibility(View.GONE);
        }

        if (StringUtil.isNotBlank(amountTag)) {
            amountTagView.setVisibility(View.VISIBLE);
            amountTagView.setText(amountTag);
        } else {
            amountTagView.setVisibility(View.GONE);
        }

        // Views must already be bound here, because every branch ends in qrImage.setImageBitmap,
        // either at once or when the async result arrives.
        switch (qrType) {
            case TYPE_BITMAP:
                showBitmapQr(content);
                break;
            case TYPE_SHORT_LINK_QR:
                loadShortLinkQr(content);
                break;
            case TYPE_QR_CREATE:
                generateQrAsync(url);
                break;
            default://do nothing
                break;
        }
        return DialogHelper.createViewDialog(activity, rootView, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the dialog window to the full display width and keeps its current height
        // attribute.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog's window can be null, so the layout is set only when one exists.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(
                    metrics.widthPixels,
                    getDialog().getWindow().getAttributes().height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the brightness saved in onCreate() and drops the bitmap reference before disposing of
        // pending loads.
        ScreenBrightnessHelper.setBrightness(activity.getWindow(), originalBrightness);
        bitmap = null;
        disposables.clear();
    }
}

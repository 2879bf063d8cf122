/*
 * Runs one card read on the terminal, covering contact chip, contactless and magnetic swipe.
 * startReading launches a ReadCardTask whose background thread asks the engine to detect a card
 * for 30 seconds, then polls every 100 ms until stopReading is called or a newer task replaces it.
 * The engine's ProcessListener chooses the path: onStart for contactless, onCancel for contact,
 * onSuccess for a swipe, onError and onFinish for failures; chip callbacks go on to
 * CardReadCallback. flowStep, readMode, encTrack2, encPin and transType are package-visible state
 * shared with CardReadCallback and PinEntryHandler. flowStep defaults to 7 and is read when the
 * engine calls back.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.britetra.huiyuanbao.pay.Bean.Card;
import com.britetra.huiyuanbao.pay.Bean.CardCheckListener;
import com.britetra.huiyuanbao.pay.Bean.CardReadParams;
import com.britetra.huiyuanbao.pay.Bean.CardSupportOptions;
import com.britetra.huiyuanbao.pay.Bean.GetCardType;
import com.britetra.huiyuanbao.pay.callback.OnecommPayRet;
import com.britetra.huiyuanbao.pay.callback.PaymentView;
import com.britetra.huiyuanbao.pay.callback.ResponseCodes;
import com.britetra.huiyuanbao.pay.print.MerchantConfig;
import com.landicorp.android.eptapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.pbocengine.PbocEngine;
import com.landicorp.pbocengine.PbocEngineFactory;
import com.landicorp.pinpad.f;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CardReader {

    Context context;

    /**
     * One result object is reused for every error sent to the view; its code and note are
     * overwritten each time.
     */
    private OnecommPayRet payRet;
    /**
     * Engine taken from PbocEngineFactory once per CardReader and shared with CardReadCallback.
     */
    PbocEngine cardReader;

    PaymentView view;

    private String merId;
    private String termId;
    private String environment;
    private String errorCode;

    private Bundle requestBundle;

    private Bundle cardData;

    /**
     * volatile because the background loop in waitForCard compares it with itself from another
     * thread; a later startReading makes the older loop exit.
     */
    private volatile ReadCardTask readTask;

    private boolean timedOut = false;
    /**
     * Written on the caller's thread and polled by waitForCard every 100 ms; reset in onPreExecute
     * of each new task.
     */
    private boolean stopped = false;

    /**
     * Picks the engine process in onStart and the handling in CardReadCallback; the branches there
     * act on 7, 9 and 12.
     */
    int flowStep = 7;

    /**
     * Shared with CardReadCallback for the track block; opened and set up in the constructor.
     */
    Pinpad pinpad = new Pinpad(1, "IPP");

    public CardReader(Context context, PaymentView view) {
        this.context = context;
        this.view = view;
        payRet = new OnecommPayRet();
        cardReader = PbocEngineFactory.getEngine();
        // merId and termId go into every CardReadParams built by the task; a missing key leaves
        // the field null.
        HashMap configMap = MerchantConfig.loadConfig();
        merId = (String) configMap.get("merId");
        termId = (String) configMap.get("termId");
        environment = "ceshi";

        // If pinpad.b() fails, only the error text from Pinpad.d is logged and construction goes
        // on.
        if (!pinpad.b()) {
            Log.e("test-打开Pinpad失败", Pinpad.d(pinpad.f()));
        }

        // When pinpad.a(new f()) returns false, pinpad.e() is tried and its result is logged.
        if (!pinpad.a(new f())) {
            boolean finish = pinpad.e();
            Log.e("test-切换工作模式", finish + "");
            if (!finish) {
                Log.e("test-切换工作模式失败", "---");
            }
        }
    }

    /**
     * 开始读卡
     */
    public void startReading(int transType) {
        // Kept for CardReadCallback.onRequireAmount, which passes it to closeModule.
        this.transType = transType;
        // readTask is assigned before execute, so any earlier task's loop sees readTask != this
        // and finishes with -4.
        readTask = new ReadCardTask();
        readTask.execute();
    }

    int transType;

    private void markStopped() {
        this.stopped = true;
    }

    /**
     * 停止读卡
     */
    public void stopReading() {
        // Only sets the flag; the running task notices it within about 100 ms, and its -4 result
        // closes and cancels the engine.
        markStopped();
    }

    /**
     * 设置工作流程
     */
    public void setFlowStep(int flowStep) {
        this.flowStep = flowStep;
    }

    int readMode;
    String encTrack2;
    String encPin;

    /**
     * One read attempt: onPreExecute resets the flags and starts a 60-second countdown,
     * doInBackground blocks in waitForCard, progress codes go through handleProgress, and the
     * final state goes through handleResult.
     */
    class ReadCardTask extends AsyncTask<String, Integer, Drawable[]> {

        /**
         * Set by CardReadCallback on the chip path so PinResultCallback can restart the same
         * entry.
         */
        PinInputHandler pinInput;
        private int timeoutSeconds = 60;
        /**
         * One CardReadCallback per task, passed to every startProcess call.
         */
        final PbocEngine.ResultListener icListener = new CardReadCallback(CardReader.this, this);
        private PinInputHandler swipePinInput;
        private CountDownTimer timeoutTimer;
        /**
         * Written by the listener and the background thread, then read in handleResult on the main
         * thread; only -3 and -4 lead to actions.
         */
        private int resultState = 0;

        private int pendingStatus = 0;

        /**
         * For example code -3 becomes the string "-3", and ResponseCodes supplies the note for it.
         */
        private void reportCode(int code) {
            errorCode = code + "";

            payRet.setErrorCode(errorCode);
            payRet.setErrorNote(ResponseCodes.getMessage(errorCode));

            view.onPayResult(payRet);
        }

        /**
         * Same criteria and 30-second limit as waitForCard but without the polling loop; timer
         * retries and onStart in step 9 use it to detect again.
         */
        public void startDetection() {
            Bundle result = new CardSupportOptions()
                    .enableIcCard()
                    .enableRfCard()
                    .enableMagCard()
                    .toBundle();
            cardReader.startWithTimeout(result, 30, cardListener);
        }

        /**
         * Runs from onPostExecute: -3 reports an error, -4 closes and then cancels the engine, and
         * 1, 2 and 13 are only logged.
         */
        protected void handleResult(android.graphics.drawable.Drawable[] result) {
            super.onPostExecute(result);
            switch (resultState) {
                case 13:
                    Log.e("test-读卡", "非接读卡");
                    break;
                case 1:
                    Log.e("test-读卡", "读IC卡");
                    break;
                case 2:
                    Log.e("test-读卡", "刷卡");
                    break;
                case -3:
                    reportCode(resultState);
                    break;
                case -4:
                    cardReader.close();
                    cardReader.cancel();
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs on the main thread through onProgressUpdate; values[0] is the code given to
         * publishProgress.
         */
        protected void handleProgress(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case 1:
                case 13:
                    view.showLoading("读取中，请勿移开IC卡");
                    break;
                case -2:
                    // The message says the card has both chip and stripe and asks for it to be
                    // inserted; detection restarts two seconds later.
                    view.showMessage("本卡为芯片磁条复合卡，请插卡");
                    final Timer chipCardRetryTimer = new Timer();
                    chipCardRetryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling its own Timer inside run ends that timer's thread after
                            // this one run.
                            chipCardRetryTimer.cancel();
                            startDetection();
                        }
                    }, 2000);
                    break;
                case -1:
                    view.showMessage("刷卡失败");
                    final Timer swipeErrorRetryTimer = new Timer();
                    swipeErrorRetryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            swipeErrorRetryTimer.cancel();
                            startDetection();
                        }
                    }, 2000);
                    break;
                // On timeout the engine is cancelled and -3 goes to the view with the note that
                // waiting for a card timed out.
                case -3:
                    cardReader.cancel();
                    payRet.setErrorCode("-3");
                    payRet.setErrorNote("等待刷卡超时");
                    view.onPayResult(payRet);
                    break;
                default:
                    break;
            }
        }


        /**
         * Engine callbacks during card detection; publishProgress hands their codes to
         * handleProgress on the main thread.
         */
        final PbocEngine.ProcessListener cardListener = new PbocEngine.ProcessListener() {

            @Override
            public void onError(int errorCode, String message) {
                Log.e("test-读卡报错", errorCode + "");
                publishProgress(-1);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                cardData = bundle;
                // After '=' come four expiry digits and then the service code, so index 4 is its
                // first digit, e.g. "2612201..." gives "2".
                String[] track2Parts = cardData.getString("TRACK2").split("=");
                // A track 2 with no '=' or with fewer than five characters after it counts as a
                // failed swipe, which also keeps substring(4, 5) in range.
                if (track2Parts.length < 2 || track2Parts[1].length() < 5) {
                    publishProgress(-1);
                    return;
                }
                String track2 = track2Parts[1];
                String extractCode = track2.substring(4, 5);
                // A first service-code digit of 2 or 6 stops the swipe and asks for the chip
                // instead.
                if (extractCode.equals("2") | extractCode.equals("6")) {
                    publishProgress(-2);
                } else {
                    final String serviceCode = cardData.getString("SERVICE_CODE").substring(2, 3);
                    // The swiped track 2 is encrypted as on the chip path: the 16 characters ending
                    // fillIndex before the end, with '=' as 'D'.
                    String swipedTrack2 = cardData.getString("TRACK2");
                    int fillIndex = swipedTrack2.length() % 2 == 0 ? 2 : 1;
                    // For example length 38 gives fillIndex 2 and blockStart 20, so the block runs
                    // from index 20 up to 36 exclusive.
                    int blockStart = swipedTrack2.length() - (fillIndex + 16);
                    encTrack2 = swipedTrack2.substring(0, blockStart)
                            + BytesUtil.toHex(pinpad.b(256, 3, BytesUtil.fromHex(swipedTrack2.substring(blockStart, swipedTrack2.length() - fillIndex).replace("=", "D"))))
                            + swipedTrack2.substring(swipedTrack2.length() - fillIndex);
                    // On cancel the view is asked through onPinCancel; an answer of false restarts
                    // entry with the same PAN.
                    swipePinInput = new PinInputHandler(context) {

                        @Override
                        protected void onPinEntered(int len, Boolean cancel) {
                            if (cancel) {
                                view.onPinCancel(new CardCheckListener() {
                                    @Override
                                    public void onCheckResult(boolean goOnline) {
                                        if (!goOnline) {
                                            swipePinInput.startPinInput(new byte[]{6}, cardData.getString("PAN"));
                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        protected void onPinMessage(String msg) {

                        }

                        @Override
                        protected void onPinComplete(byte[] data, boolean success) {
                            // A failed entry or null data is handled as a cancel.
                            if (!success || data == null) {
                                onPinEntered(0, true);
                                return;
                            }
                            encPin = BytesUtil.toHex(data);
                            view.setPinAndTrack(encPin, encTrack2);
                            // The swipe result reaches the view only after a PIN has been entered.
                            view.onCardRead(Card.SwipeCard, cardData, GetCardType.swipe);
                        }
                    };
                    swipePinInput.startPinInput(new byte[]{6}, cardData.getString("PAN"));
                }
            }

            @Override
            public void onStart() {
                // readMode 2 marks contactless and onCancel() (chip powered up) sets 1 for contact. CardReadCallback uses
                // it to choose the reported card type.
                readMode = 2;
                // In step 9, -4 is published, which has no case in handleProgress, and detection
                // starts again.
                if (flowStep == 9) {
                    publishProgress(-4);
                    startDetection();
                } else if (flowStep == 7) {
                    // Steps 7 and 12 build the same parameters and differ only in the first
                    // startProcess argument; other steps do nothing here.
                    Bundle bundle1 = new CardReadParams(1, termId, merId, environment).enableQ().setQpbocForceOnline(true).toBundle();
                    cardReader.startProcess(8, bundle1, icListener);
                    publishProgress(1);
                } else if (flowStep == 12) {
                    Bundle bundle1 = new CardReadParams(1, termId, merId, environment).enableQ().setQpbocForceOnline(true).toBundle();
                    cardReader.startProcess(12, bundle1, icListener);
                    publishProgress(1);
                }
            }

            @Override
            public void onFinish() {
                // The -3 progress tells the view that waiting timed out; resultState -3 is read by
                // handleResult once the task ends.
                timedOut = true;
                publishProgress(-3);

                resultState = -3;

            }

            @Override
            public void onCancel() {
                Log.e("test-检卡", "IC卡");
                readMode = 1;
                // The contact path passes 0 as the first CardReadParams argument where the
                // contactless path passes 1, and passes flowStep straight through as the process
                // number.
                requestBundle = new CardReadParams(0, termId, merId, environment).toBundle();
                cardReader.startProcess(flowStep, requestBundle, icListener);
                publishProgress(1);
            }
        };

        /**
         * Starts detection and then holds the background thread; the loop only ends when stopped
         * is set or a newer task is running, and the return is always null. An interrupt is
         * printed and the loop carries on.
         */
        protected Drawable[] waitForCard(String... params) {
            final Bundle criteria = new CardSupportOptions()
                    .enableIcCard()
                    .enableRfCard()
                    .enableMagCard()
                    .toBundle();

            cardReader.startWithTimeout(criteria, 30, cardListener);
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (stopped || readTask != this) {
                    // -4 has no case in handleProgress; resultState -4 makes handleResult close
                    // and cancel the engine.
                    publishProgress(-4);

                    resultState = -4;

                    return null;
                }
            }
        }

        @Override
        protected Drawable[] doInBackground(String... params) {
            return waitForCard(params);
        }

        @Override
        protected void onPostExecute(Drawable[] result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            timedOut = false;
            stopped = false;
            // onPreExecute runs on the main thread, so the countdown's callbacks come there; when
            // it finishes, its only effect is setting timedOut.
            timeoutTimer = new CountDownTimer(timeoutSeconds * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    timedOut = true;
                }
            }.start();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }
    }
}

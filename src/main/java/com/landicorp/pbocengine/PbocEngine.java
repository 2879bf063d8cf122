package com.landicorp.pbocengine;

import android.os.Bundle;

import com.landicorp.android.eptapi.emv.data.CandidateAppInfo;

import java.util.List;

public interface PbocEngine {
    interface ResultListener {
        void onRequireAppSelect(List<String> list);
        void onData(int type, Bundle data);
        void onRequirePin(boolean mode, int data);
        void onConfirmCardInfo(Bundle data);
        void onRequestOnline(Bundle data);
        void onConfirmCertInfo(String k, String v);
        void onRequireAmount();

    }
    interface ProcessListener{
        void onStart();
        void onSuccess(Bundle data);
        void onError(int errorCode, String message);
        void onCancel();
        void onFinish();
    }
    /**
     * There are two start variants. This one reports through ResultListener, and startWithTimeout
     * reports through ProcessListener. The transType is the first argument here, and the timeout
     * is the second argument there.
     */
    void startProcess(int transType, Bundle data, ResultListener listener);
    void startWithTimeout(Bundle data, int timeout, ProcessListener processListener);
    void cancel();
    void cancelModules(int mode);
    void close();
    void closeModule(int module);
    void sendApdu(int channelId, byte[] apdu);
    String readField(String name);
    void importCardConfirmResult(boolean enable);
    void selectApplication(int index);
    CandidateAppInfo getCandidateApp();
}

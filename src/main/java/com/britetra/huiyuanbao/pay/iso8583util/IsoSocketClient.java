package com.britetra.huiyuanbao.pay.iso8583util;

import android.content.Context;
import android.util.Log;

import com.britetra.huiyuanbao.pay.print.PayUtil;
import com.britetra.huiyuanbao.pay.print.SharedPrefs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

public class IsoSocketClient {

    private static IsoSocketClient instance;
    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;


    private IsoSocketClient(String ip, int port) throws IOException {
        socket = new Socket(ip, port);
    }

    public static IsoSocketClient open(Context context) throws IOException {
        String ip = (String) SharedPrefs.getSharedValue(context, "", "");
        int port = (Integer) SharedPrefs.getSharedValue(context, "port", 13002);
        instance = new IsoSocketClient(ip, port);
        return instance;
    }


    public PayResponse sendRequest(byte[] request) throws Exception {
        socket.setSoTimeout(70000);

        Log.e("request", "" + request.length);
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
        output.write(request);
        output.flush();
        byte[] buffer = new byte[2048];
        int len = input.read(buffer);
        byte[] response = new byte[len];
        System.arraycopy(buffer, 0, response, 0, len);
        String response_string = PayUtil.bytesToHex(response);

        Log.e("response", "" + response.length);
        HashMap<Integer, String> hashMap = IsoMessageUtil.parseMessage(response_string);
        Log.e("hashMap", hashMap.keySet().toString());

        PayResponse payResponse = new PayResponse();
        payResponse.setFields(hashMap);
        return payResponse;
    }

    public PayResponse sendRequestAlt(byte[] bytes) throws Exception {
        socket.setSoTimeout(70000);
        Log.e("request", "" + bytes.length);
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
        output.write(bytes);
        output.flush();
        byte[] buffer = new byte[2048];
        int len = input.read(buffer);
        byte[] response = new byte[len];
        System.arraycopy(buffer, 0, response, 0, len);
        String aa = PayUtil.bytesToHex(response);
        Log.e("response", "" + response.length);
        HashMap<Integer, String> result = IsoMessageUtil.parseMessageAlt(aa);
        Log.e("hashMap", result.keySet().toString());
        PayResponse payResponse = new PayResponse();
        payResponse.setFields(result);
        return payResponse;
    }

    public PayResponse sendRequestAscii(byte[] bytes) throws Exception {

        socket.setSoTimeout(70000);

        Log.e("request", "" + bytes.length);
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
        output.write(bytes);
        output.flush();
        byte[] buffer = new byte[2048];
        int len = input.read(buffer);
        byte[] response = new byte[len];
        System.arraycopy(buffer, 0, response, 0, len);
        String aa = PayUtil.bytesToHex(response);
        Log.e("response", "" + response.length);
        HashMap<Integer, String> result = IsoMessageUtil.parseMessageAscii(aa);
        Log.e("hashMap", result.keySet().toString());
        PayResponse payResponse = new PayResponse();
        payResponse.setFields(result);
        return payResponse;
    }

}

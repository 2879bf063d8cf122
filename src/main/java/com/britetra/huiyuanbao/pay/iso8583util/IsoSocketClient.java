/*
 * Holds one TCP connection to the payment host, opened by open from a stored address and port.
 * Each send method writes a request, reads one length-prefixed reply and decodes it into a
 * PayResponse, and the three differ only in which IsoMessageUtil parser sizes the reply's fields.
 * Sends must come after open and before close.
 */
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

    /**
     * Connects at once with the stored IP and port (13002 if none is stored); each call makes a
     * new connection and replaces the static instance.
     */
    public static IsoSocketClient open(Context context) throws IOException {
        String ip = (String) SharedPrefs.getSharedValue(context, "", "");
        int port = (Integer) SharedPrefs.getSharedValue(context, "port", 13002);
        instance = new IsoSocketClient(ip, port);
        return instance;
    }


    public void close() throws IOException {
        socket.close();
    }

    // The 2-byte length prefix is read first, then exactly that many bytes; the prefix is kept.
    private byte[] readResponse() throws IOException {
        int len = input.readUnsignedShort();
        // Keeping the prefix makes hex offsets match the layout buildMessage writes, so the bitmap
        // sits at hex offset 30. readFully throws EOFException if the stream ends early.
        byte[] response = new byte[len + 2];
        response[0] = (byte) (len / 256);
        response[1] = (byte) (len % 256);
        input.readFully(response, 2, len);
        return response;
    }

    /**
     * Writes request as is, so it must already start with its 2-byte length, as buildMessage's
     * output does. It then blocks up to 70 seconds per read for the reply, which parseMessage
     * decodes; a timeout throws SocketTimeoutException.
     */
    public PayResponse sendRequest(byte[] request) throws Exception {
        socket.setSoTimeout(70000);

        Log.e("request", "" + request.length);
        // Streams are wrapped again on each call; these wrappers keep no buffer, so nothing is
        // lost between calls.
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
        output.write(request);
        output.flush();
        byte[] response = readResponse();
        String response_string = PayUtil.bytesToHex(response);

        Log.e("response", "" + response.length);
        HashMap<Integer, String> hashMap = IsoMessageUtil.parseMessage(response_string);
        Log.e("hashMap", hashMap.keySet().toString());

        PayResponse payResponse = new PayResponse();
        payResponse.setFields(hashMap);
        return payResponse;
    }

    /**
     * Same exchange as sendRequest, decoded with parseMessageAlt.
     */
    public PayResponse sendRequestAlt(byte[] bytes) throws Exception {
        socket.setSoTimeout(70000);
        Log.e("request", "" + bytes.length);
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
        output.write(bytes);
        output.flush();
        byte[] response = readResponse();
        String responseHex = PayUtil.bytesToHex(response);
        Log.e("response", "" + response.length);
        HashMap<Integer, String> result = IsoMessageUtil.parseMessageAlt(responseHex);
        Log.e("hashMap", result.keySet().toString());
        PayResponse payResponse = new PayResponse();
        payResponse.setFields(result);
        return payResponse;
    }

    /**
     * Same exchange as sendRequest, decoded with parseMessageAscii.
     */
    public PayResponse sendRequestAscii(byte[] bytes) throws Exception {

        socket.setSoTimeout(70000);

        Log.e("request", "" + bytes.length);
        output = new DataOutputStream(socket.getOutputStream());
        input = new DataInputStream(socket.getInputStream());
        output.write(bytes);
        output.flush();
        byte[] response = readResponse();
        String responseHex = PayUtil.bytesToHex(response);
        Log.e("response", "" + response.length);
        HashMap<Integer, String> result = IsoMessageUtil.parseMessageAscii(responseHex);
        Log.e("hashMap", result.keySet().toString());
        PayResponse payResponse = new PayResponse();
        payResponse.setFields(result);
        return payResponse;
    }

}

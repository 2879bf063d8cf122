/*
 * Sends one request to a fixed host and port over a new TCP socket and returns the reply with its
 * 2-byte length prefix. Both directions are logged as spaced hex through HexUtil.bytesToHexSpaced.
 */
package com.youzan.pay.channel_sdk.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {
    private String host;// 服务端IP地址
    private int port;// 服务端端口
    public SocketClient(String host,int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Opens a new connection for each request, with a 5 s connect timeout and a 70 s read timeout.
     * The reply's 2-byte length prefix is read first, then exactly that many bytes; the returned
     * array keeps the prefix.
     */
    public byte[] exchange(byte[] reqData) throws Exception {
        byte[] recvData=null;
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        Logger2.log("youzan-pos", "请求报文:"+HexUtil.bytesToHexSpaced(reqData));
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port),5000);
            socket.setSoTimeout(70000);
            dis = new DataInputStream(socket.getInputStream());
            dos = new DataOutputStream(socket.getOutputStream());

            // reqData is written unchanged, so any framing the server expects must already be in
            // it.
            dos.write(reqData);
            dos.flush();
            byte[] buff = new byte[2];
            // One read may return only one byte, so readFully fetches the rest of the prefix; -1
            // means the server closed without sending data.
            int recvLen = dis.read(buff);
            if(recvLen==-1){
                throw ChannelException.create("报文异常，服务端未返回数据");
            }
            if(recvLen<2)
                dis.readFully(buff, recvLen, 2-recvLen);
            // Big-endian unsigned 16-bit length, so 0x01 0x2C gives 300 body bytes, within 0 to
            // 65535.
            int bodyLen = ((buff[0]&0xff)<<8)|(buff[1]&0xff);
            recvData=new byte[bodyLen+2];
            System.arraycopy(buff, 0, recvData, 0, 2);
            // readFully blocks until bodyLen bytes arrive. It throws EOFException if the stream
            // ends first and SocketTimeoutException after 70 s of silence; both reach the caller.
            dis.readFully(recvData, 2, bodyLen);
            Logger2.log("youzan-pos", "响应报文:"+HexUtil.bytesToHexSpaced(recvData));
        }
        finally {
            // Close failures are only logged, so a reply that was already read is still returned.
            try {
                if(dis != null)
                    dis.close();
                if(dos != null)
                    dos.close();
                if(socket!=null)
                    socket.close();
            } catch (Exception e) {
                Logger2.log("youzan-pos", e.getMessage());
                e.printStackTrace();
            }
        }

        return recvData;
    }
}

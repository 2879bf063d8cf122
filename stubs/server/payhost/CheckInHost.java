/*
 * Stand-in for the card-payment host of the britetra payment module (ISO 8583 over TCP, the host
 * IsoSocketClient reaches through the "share_data" setting "port"). Listens on 127.0.0.1, port 0
 * (any free port; getPort() tells it). One request a connection, answered in one write with the
 * framing the module parses: 2-byte length, 11-byte header (TPDU 6000000000 and 600000000000),
 * 2-byte MTI, bitmap, fields.
 * The request's header and MTI are as long as the setting britetra.host.headerBytes says (default
 * 0: the module's header and MTI literals are blank). A request without MAC (field 64) is a key
 * check-in: the host makes new PIN, MAC and track keys (16, 8 and 16 bytes) for the terminal and
 * answers 00 with field 62 = three 20-byte blocks, key then 4 check bytes. Any other request must
 * carry the MAC (last 8 bytes) over the frame from byte 13 under the MAC key issued last:
 * 00 when it matches, A0 when it does not or no key was issued.
 */
package payhost;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CheckInHost implements Closeable {
    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final List<String> journal = new ArrayList<>();
    private byte[] macKey;

    private CheckInHost() throws IOException {
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "britetra-host");
        thread.setDaemon(true);
        thread.start();
    }

    public static CheckInHost start() throws IOException {
        return new CheckInHost();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** "checkin" or "request:<response code>" for each request, in order. */
    public synchronized List<String> journal() {
        return new ArrayList<>(journal);
    }

    /** MAC under the MAC key issued last (CBC over 8-byte blocks, zero padded), or null. */
    public synchronized byte[] mac(byte[] data) {
        if (macKey == null) {
            return null;
        }
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] mac = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= padded[i + j];
            }
            mac = des(macKey, mac);
        }
        return mac;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] frame = new byte[2 + in.readUnsignedShort()];
                frame[0] = (byte) ((frame.length - 2) >> 8);
                frame[1] = (byte) (frame.length - 2);
                in.readFully(frame, 2, frame.length - 2);
                byte[] reply = answer(frame);
                OutputStream out = socket.getOutputStream();
                out.write(reply);
                out.flush();
            } catch (IOException e) {
                // the terminal hung up or the host was closed
            }
        }
    }

    private synchronized byte[] answer(byte[] frame) throws IOException {
        int bitmapAt = 2 + Integer.getInteger("britetra.host.headerBytes", 0);
        boolean hasMac = (frame[bitmapAt] & 0x80) == 0 && (frame[bitmapAt + 7] & 0x01) != 0;
        if (!hasMac) {
            byte[] pinKey = randomKey(16);
            macKey = randomKey(8);
            byte[] trackKey = randomKey(16);
            ByteArrayOutputStream keys = new ByteArrayOutputStream();
            for (byte[] key : new byte[][]{pinKey, macKey, trackKey}) {
                byte[] block = Arrays.copyOf(key, 20);
                System.arraycopy(des(key.length == 8 ? key : Arrays.copyOf(key, 8), new byte[8]), 0, block, 16, 4);
                keys.write(block);
            }
            journal.add("checkin");
            return reply("0810", "00", keys.toByteArray());
        }
        byte[] data = Arrays.copyOfRange(frame, 13, frame.length - 8);
        byte[] expected = mac(data);
        String code = expected != null && Arrays.equals(expected, Arrays.copyOfRange(frame, frame.length - 8, frame.length)) ? "00" : "A0";
        journal.add("request:" + code);
        return reply("0210", code, null);
    }

    private static byte[] reply(String mti, String code, byte[] field62) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(hex("6000000000600000000000"));
        body.write(hex(mti));
        byte[] bitmap = new byte[8];
        bitmap[4] |= 0x02; // field 39
        if (field62 != null) {
            bitmap[7] |= 0x04; // field 62
        }
        body.write(bitmap);
        body.write(code.getBytes(StandardCharsets.US_ASCII));
        if (field62 != null) {
            body.write(hex(String.format("%04d", field62.length)));
            body.write(field62);
        }
        byte[] content = body.toByteArray();
        byte[] out = new byte[content.length + 2];
        out[0] = (byte) (content.length >> 8);
        out[1] = (byte) content.length;
        System.arraycopy(content, 0, out, 2, content.length);
        return out;
    }

    private byte[] randomKey(int length) {
        byte[] key = new byte[length];
        random.nextBytes(key);
        return key;
    }

    private static byte[] des(byte[] key, byte[] block) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k24 = Arrays.copyOf(key, 24);
                System.arraycopy(key, 0, k24, 16, 8);
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            }
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}

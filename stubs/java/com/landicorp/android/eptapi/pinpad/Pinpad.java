/*
 * Stand-in: the Landi built-in PIN pad (vendor code no registry serves). Method names are the
 * shortened ones its callers use. Keys live in one key store shared by all instances, as on the
 * device: a(mode, type, index, key) loads a work key (type 2 PIN, 1 MAC, 3 track data);
 * a(16, index, data) is a CBC MAC under the key at index (DES or 3DES by key length, data
 * zero-padded to 8-byte blocks, 8-byte result); b(256, index, data) encrypts whole 8-byte blocks
 * with 3DES/ECB and keeps the length. PIN entry (a(pan, 1)) "types" the PIN of the setting
 * landi.pinpad.pin (default 123456; "cancel" presses cancel) on its own thread: one key event per
 * digit, then the ANSI X9.8 PIN block encrypted with the PIN key.
 */
package com.landicorp.android.eptapi.pinpad;

import com.landicorp.pinpad.f;

import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Pinpad {
    public static final int ERR_NONE = 0;
    public static final int ERR_NOT_OPEN = 1;
    public static final int ERR_NO_KEY = 2;
    public static final int ERR_BAD_KEY = 3;
    public static final int ERR_BUSY = 4;

    /** PIN pad listener: a() cancel, a(code) error, a(pinLen, key) key pressed, a(block, ok) done. */
    public static abstract class a_2 {
        public abstract void a();

        public abstract void a(int errorCode);

        public abstract void a(int pinLen, int key);

        public abstract void a(byte[] pinBlock, boolean success);
    }

    private static final HashMap<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
    private static boolean workMode;

    private final String name;
    private boolean opened;
    private volatile boolean inputting;
    private int lastError;
    private int selectedKey;
    private int option;
    private byte[] pinLengths = {4, 5, 6, 7, 8, 9, 10, 11, 12};
    private a_2 listener;

    public Pinpad(int deviceNo, String name) {
        this.name = name;
    }

    public static String d(int code) {
        switch (code) {
            case ERR_NONE: return "success";
            case ERR_NOT_OPEN: return "pinpad " + "not open";
            case ERR_NO_KEY: return "key not loaded";
            case ERR_BAD_KEY: return "bad key length";
            case ERR_BUSY: return "pin input running";
            default: return "error " + code;
        }
    }

    /** isOpened */
    public boolean a() {
        return opened;
    }

    /** open */
    public boolean b() {
        opened = true;
        lastError = ERR_NONE;
        return true;
    }

    /** close: stops a running PIN input */
    public void c() {
        inputting = false;
    }

    /** set option */
    public void c(int option) {
        this.option = option;
    }

    /** is a PIN input running */
    public boolean d() {
        return inputting;
    }

    /** switch to work mode */
    public boolean e() {
        if (!opened) {
            lastError = ERR_NOT_OPEN;
            return false;
        }
        workMode = true;
        return true;
    }

    /** last error */
    public int f() {
        return lastError;
    }

    /** cancel the running PIN input */
    public void g() {
        inputting = false;
    }

    /** fills the mode descriptor; true when the pad is in work mode */
    public boolean a(f mode) {
        mode.workMode = workMode;
        return workMode;
    }

    /** select the key index used next */
    public void a(int keyIndex) {
        selectedKey = keyIndex;
    }

    /** allowed PIN lengths */
    public void a(byte[] lengths) {
        pinLengths = lengths;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** load a work key */
    public boolean a(int mode, int keyType, int keyIndex, byte[] key) {
        if (!opened) {
            lastError = ERR_NOT_OPEN;
            return false;
        }
        if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
            lastError = ERR_BAD_KEY;
            return false;
        }
        synchronized (keys) {
            keys.put(keyIndex, key.clone());
        }
        lastError = ERR_NONE;
        return true;
    }

    /** MAC over data with the key at keyIndex */
    public byte[] a(int algorithm, int keyIndex, byte[] data) {
        byte[] key = key(keyIndex);
        if (key == null) {
            return null;
        }
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] mac = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= padded[i + j];
            }
            mac = cipher(key, mac);
        }
        return mac;
    }

    /** encrypt the whole 8-byte blocks of data with the key at keyIndex; the tail stays as is */
    public byte[] b(int algorithm, int keyIndex, byte[] data) {
        byte[] key = key(keyIndex);
        if (key == null) {
            return null;
        }
        byte[] out = data.clone();
        for (int i = 0; i + 8 <= out.length; i += 8) {
            System.arraycopy(cipher(key, Arrays.copyOfRange(out, i, i + 8)), 0, out, i, 8);
        }
        return out;
    }

    /** start PIN entry for the PAN (its last 12 digits before the check digit make the PIN block) */
    public void a(final byte[] pan, int mode) {
        if (inputting) {
            lastError = ERR_BUSY;
            return;
        }
        final a_2 target = listener;
        inputting = true;
        new Thread(new Runnable() {
            public void run() {
                String pin = System.getProperty("landi.pinpad.pin", "123456");
                if ("cancel".equals(pin)) {
                    target.a(0, 27);
                    inputting = false;
                    return;
                }
                for (int i = 1; i <= pin.length() && inputting; i++) {
                    target.a(i, '*');
                }
                if (!inputting) {
                    target.a();
                    return;
                }
                byte[] key = key(1);
                if (key == null) {
                    inputting = false;
                    target.a(ERR_NO_KEY);
                    return;
                }
                target.a(cipher(key, pinBlock(pin, pan)), true);
            }
        }, "pinpad-" + name).start();
    }

    private byte[] key(int index) {
        synchronized (keys) {
            byte[] key = keys.get(index);
            lastError = key == null ? ERR_NO_KEY : ERR_NONE;
            return key;
        }
    }

    private static byte[] pinBlock(String pin, byte[] pan) {
        StringBuilder digits = new StringBuilder();
        for (byte b : pan) {
            digits.append(String.format("%02X", b));
        }
        String panText = digits.toString().replace("F", "");
        String pan12 = ("000000000000" + panText.substring(0, Math.max(0, panText.length() - 1)));
        pan12 = pan12.substring(pan12.length() - 12);
        String pinField = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFFFF";
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            int p = Integer.parseInt(pinField.substring(i * 2, i * 2 + 2), 16);
            int a = i < 2 ? 0 : Integer.parseInt(pan12.substring((i - 2) * 2, (i - 2) * 2 + 2), 16);
            block[i] = (byte) (p ^ a);
        }
        return block;
    }

    private static byte[] cipher(byte[] key, byte[] block) {
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k24 = key.length == 24 ? key : Arrays.copyOf(key, 24);
                if (key.length == 16) {
                    System.arraycopy(key, 0, k24, 16, 8);
                }
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
            }
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

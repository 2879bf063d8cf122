/*
 * Part of the stand-in for the CloudPOS terminal (test devices): the card presented to the
 * readers, read from the file the setting cloudpos.card names (a properties file), afresh for
 * every read. Keys: type (MSR, IC or PICC), track2 (with '=' for a stripe, 'D' for a chip), track3,
 * pan, panSequence, aid, tsi, tvr, pin (what the holder types; the setting cloudpos.pin overrides
 * it). The Sunmi payment-app stand-in reads the same card.
 */
package com.unionpay.cloudpos.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class TestCard {
    /**
     * Application transaction counters of the chip cards, by PAN.
     */
    private static final Map<String, Integer> counters = new ConcurrentHashMap<>();

    private final Properties properties;

    private TestCard(Properties properties) {
        this.properties = properties;
    }

    /**
     * The card in front of the readers, or null when the setting names none.
     */
    public static TestCard present() {
        String path = System.getProperty("cloudpos.card");
        if (path == null || path.isEmpty()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read test card " + path, e);
        }
        return new TestCard(properties);
    }

    public String get(String key) {
        return properties.getProperty(key);
    }

    public boolean isStripe() {
        return "MSR".equalsIgnoreCase(get("type"));
    }

    public String typedPin() {
        return System.getProperty("cloudpos.pin", get("pin"));
    }

    public String pan() {
        String pan = get("pan");
        if (pan == null) {
            pan = get("track2").split("[=D]")[0];
        }
        return pan;
    }

    /**
     * What the chip gives for a transaction of amount (12 digits): its data and the TLV of the
     * request cryptogram (9F26 over PAN, amount, counter and unpredictable number).
     */
    public HashMap<String, String> chipTransaction(String amount) {
        int atc = counters.merge(pan(), 1, Integer::sum);
        String unpredictable = String.format("%08X", (int) (Math.random() * Integer.MAX_VALUE));
        String atcHex = String.format("%04X", atc);
        String cryptogram = sha(pan() + amount + atcHex + unpredictable).substring(0, 16);
        String tvr = get("tvr") != null ? get("tvr") : "0000000000";
        String tlv = "9F2608" + cryptogram + "9F270180" + "9F3602" + atcHex + "9F3704" + unpredictable
                + "9505" + tvr + "9A03" + new SimpleDateFormat("yyMMdd").format(new Date()) + "9C0100"
                + "9F0206" + amount + "5F2A020156";
        HashMap<String, String> info = new HashMap<>();
        info.put("magneticCardData2", get("track2"));
        info.put("magneticCardData3", get("track3"));
        info.put("icCardData", tlv);
        info.put("cardNo", pan());
        info.put("cardSerialNumber", get("panSequence"));
        info.put("tsi", get("tsi"));
        info.put("aid", get("aid"));
        info.put("type", "PICC".equalsIgnoreCase(get("type")) ? "PICC" : "IC");
        return info;
    }

    private static String sha(String text) {
        try {
            return HEX.bytesToHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

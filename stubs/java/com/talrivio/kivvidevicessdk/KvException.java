/*
 * Stand-in: the Kivvi devices SDK's error, thrown when the device service does not answer (no
 * Kivvi device).
 */
package com.talrivio.kivvidevicessdk;

public class KvException extends Exception {

    public KvException(String message) {
        super(message);
    }
}

package net.sourceforge.zbar;

/**
 * Stand-in for the ZBar Android SDK's symbol: one decoded barcode.
 */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

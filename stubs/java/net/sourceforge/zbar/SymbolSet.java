package net.sourceforge.zbar;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the ZBar Android SDK's result set: the symbols found by the last scan.
 */
public class SymbolSet implements Iterable<Symbol> {
    private final List<Symbol> symbols;

    SymbolSet(List<Symbol> symbols) {
        this.symbols = Collections.unmodifiableList(symbols);
    }

    public boolean isEmpty() {
        return symbols.isEmpty();
    }

    public int size() {
        return symbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}

/*
 * Process-wide store of AID parameters, keyed by the raw AID bytes, with an enabled flag saved and
 * restored through writeState and readState. Key lookups go through findAid, which makes two
 * passes with filter objects. Exact-match entries win, and prefix-match entries are tried only
 * when no exact entry is found.
 */
package com.landicorp.pbocengine.parameter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AidParameterStore extends ParameterStoreBase {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach the store.
     */
    private static AidParameterStore instance = new AidParameterStore();

    private boolean enabled = true;

    private AidParameterStore() {
    }

    public static AidParameterStore getInstance() {
        return instance;
    }


    /**
     * Looks for an exact AID match first, then for a parameter whose AID is a prefix of the given one.
     */
    public AidParameter findAid(byte[] aid) {
        AidExactMatcher exactMatcher = new AidExactMatcher(this, aid);
        allMatch(exactMatcher);
        AidParameter ret;
        if (exactMatcher.getMatch() != null) {
            ret = exactMatcher.getMatch();
        } else {
            // Reached only when no match-type-0 entry equals the AID, e.g. a stored prefix entry
            // A0 00 00 03 33 is returned for A0 00 00 03 33 01 01 01 only if no exact entry holds
            // those eight bytes; the result is null when neither pass matches.
            AidTypeMatcher matcher = new AidTypeMatcher(this, aid);
            allMatch(matcher);
            ret = matcher.getMatch();
        }
        return ret;
    }

    @Override
    protected Object keyOf(Object object) {
        return encode((AidParameter) object);
    }

    @Override
    protected void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Because setEnabled calls save, restoring the flag here also writes the store back out.
        setEnabled((Boolean) stream.readObject());
    }

    @Override
    protected void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(isEnabled());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Each change is written out at once together with the stored parameters.
        save();
    }

    @Override
    public boolean load(String fileName) {
        return super.load(fileName);
    }

    protected byte[] encode(AidParameter parameter) {
        return parameter.getAid();
    }

    @Override
    public Object findByKey(Object bytes) {
        // Key lookup is routed through findAid, so callers get the exact-then-prefix rule instead
        // of plain key equality.
        return findAid((byte[]) bytes);
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * Singleton store of strings whose key is the string itself, compared with String.equals, plus an
 * enabled flag stored after the list. hasPrefixEntry turns the inherited allMatch into an
 * any-match check: it asks whether any stored entry begins the given value.
 */
package com.landicorp.pbocengine.parameter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StringStore extends PersistentStore {
    private static StringStore instance = new StringStore();

    private boolean enabled = true;

    private StringStore() {
    }

    public static StringStore getInstance() {
        return instance;
    }


    @Override
    protected Object keyOf(Object object) {
        return normalize((String) object);
    }

    @Override
    protected void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Restoring the flag through setEnabled makes each successful load end with a save to the
        // same path.
        setEnabled((Boolean) stream.readObject());
    }

    @Override
    protected void writeState(ObjectOutputStream stream) throws IOException {
        stream.writeObject(isEnabled());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        save();
    }

    @Override
    protected boolean keysEqual(Object k1, Object k2) {
        return keysEqual((String) k1, (String) k2);
    }

    protected boolean keysEqual(String k1, String k2) {
        return k1.equals(k2);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True if any stored entry is a prefix of the given value.
     */
    public boolean hasPrefixEntry(String pan) {
        // The filter rejects an entry that is a prefix of pan, so allMatch returns false exactly
        // then. For example, entry "622848" with pan "6228481234" gives true, and an empty store
        // gives false.
        return !allMatch(new ElementFilter<String>() {
            @Override
            public boolean test(String object) {
                return !pan.startsWith(object);
            }
        });
    }

    protected String normalize(String key) {
        return key;
    }
}

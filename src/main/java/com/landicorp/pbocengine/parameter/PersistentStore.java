/*
 * Keeps a list of items in memory and persists it to a single path with Java serialization,
 * writing a header string, then the list, then subclass state; load reads them back in that same
 * order. Subclasses supply how a key is derived from an item and how keys compare, and put and
 * findByKey use both to replace or find entries. load must run before put, findByKey, clear, get
 * or sort, because the list stays null until then. save writes while holding a lock on the path
 * and syncs to the device before reporting success.
 */
package com.landicorp.pbocengine.parameter;

import com.landicorp.pbocengine.util.FileGuard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PersistentStore<K, T> {
    private String fileName;
    /**
     * Null until load runs; load leaves it non-null whether it succeeds or fails.
     */
    private List<T> items;
    /**
     * Round-tripped through the stored data and reset to "" when a load fails.
     */
    private String header;

    public T get(int index) {
        return items.get(index);
    }

    protected abstract K keyOf(T object);

    protected abstract void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException;

    protected abstract void writeState(ObjectOutputStream stream) throws IOException;

    public void sort(Comparator<T> comparator) {
        Collections.sort(items, comparator);
    }

    /**
     * Returns false as soon as the filter rejects an element, true otherwise.
     */
    public boolean allMatch(ElementFilter<T> filter) {
        // A store that was never loaded has no elements to test, so true is returned.
        if (items != null) {
            for (T element : items) {
                if (!filter.test(element)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected abstract boolean keysEqual(K k1, K k2);

    /**
     * Loads the store from the file; on any failure the store is reset and the file deleted.
     */
    public boolean load(String fileName) {
        FileInputStream fileInputStream = null;
        try {
            // Recorded before opening so that a later save writes to this path even when this load
            // fails.
            this.fileName = fileName;
            fileInputStream = new FileInputStream(fileName);
            ObjectInputStream stream = new ObjectInputStream(new BufferedInputStream(fileInputStream));
            header = (String) stream.readObject();
            // A serialized null list is replaced by an empty one.
            items = (List<T>) stream.readObject();
            if (items == null) {
                items = new ArrayList<T>();
            }
            // Subclass state follows the list, matching the order in which save calls writeState.
            readState(stream);
            return true;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            header = "";
            items = new ArrayList<T>();
        } catch (FileNotFoundException e) {
            header = "";
            items = new ArrayList<T>();
        } catch (IOException e) {
            e.printStackTrace();
            header = "";
            items = new ArrayList<T>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            header = "";
            items = new ArrayList<T>();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a failure: the missing or unreadable file is removed, so the next
        // save starts fresh, and false is returned.
        new File(fileName).delete();
        return false;
    }

    public T findByKey(K key) {
        for (int i = 0; i < items.size(); i++) {
            // Linear scan; the first item whose key equals the given key is returned.
            if (keysEqual(key, keyOf(items.get(i)))) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Replaces the element with the same key and returns the old one, or appends and returns null.
     */
    public T put(T item) {
        final K key = keyOf(item);
        // Keys are compared with keysEqual, so as long as every insert goes through put, at most
        // one item per key is kept.
        for (int i = 0; i < items.size(); i++) {
            if (keysEqual(key, keyOf(items.get(i)))) {
                T old = items.set(i, item);
                return old;
            }
        }
        items.add(item);
        return null;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public boolean save() {
        try {
            if (items != null) {
                // Only a loaded store is written; while items is null nothing is written and false
                // is returned.
                FileGuard guard = new FileGuard(fileName);
                guard.lock();
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(fileName);
                    ObjectOutputStream outputStream = new ObjectOutputStream(new BufferedOutputStream(fileOutputStream));
                    outputStream.writeObject(header);
                    outputStream.writeObject(items);
                    writeState(outputStream);
                    outputStream.flush();
                    // Forces the bytes to the storage device before the method reports success.
                    fileOutputStream.getFD().sync();
                    outputStream.close();
                    fileOutputStream.close();
                    return true;
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlock sits in the finally block so the lock is released even when writing
                    // throws.
                    guard.unlock();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clear() {
        // Empties the list in memory only; the stored data keeps the old list until save is
        // called.
        items.clear();
    }

    /**
     * allMatch stops at the first element for which test returns false, so filters use false to
     * mean "stop here".
     */
    public interface ElementFilter<T> {

        boolean test(T object);
    }
}

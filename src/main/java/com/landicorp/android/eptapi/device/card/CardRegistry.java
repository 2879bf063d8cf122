/*
 * Keeps two lazily filled caches, one of card drivers and one of protocol handles. Both are keyed
 * by the bare card type for the "USERCARD" device and by "device/card" for any other device. The
 * shared instance is built eagerly, and its constructor preloads both maps with the entries that
 * "USERCARD" lookups hit, so those need no construction. On a miss, getCardDriver and
 * getProtocolDriver build a driver bound to the given device id and store it. Later calls with
 * that key then get the same object back, for any recognised card type.
 */
package com.landicorp.android.eptapi.device.card;

import com.landicorp.android.eptapi.request.CardAliasRequest;
import com.landicorp.android.eptapi.request.CardCanceller;
import com.landicorp.android.eptapi.request.CardDriver;
import com.landicorp.android.eptapi.request.CardLabelRequest;
import com.landicorp.android.eptapi.request.CardNameRequest;
import com.landicorp.android.eptapi.request.CardSession;
import com.landicorp.android.eptapi.request.Handle;
import com.landicorp.android.eptapi.request.ServiceHandle;
import com.landicorp.android.eptapi.request.SlotCardRequest;
import com.landicorp.android.eptapi.request.SlotRequest;

import java.util.HashMap;

public class CardRegistry {
    /**
     * Created at class load, so the constructor's preloading has finished before getInstance can
     * hand it out.
     */
    private static CardRegistry shared = new CardRegistry();

    public static CardRegistry getInstance() {
        return shared;
    }

    /**
     * Written only in the constructor and in the synchronized getCardDriver, so every mutation
     * after construction happens under the instance lock.
     */
    private HashMap<String, CardDriver> drivers = new HashMap<String, CardDriver>();
    private HashMap<String, Handle> protocolDrivers = new HashMap<String, Handle>();


    protected CardRegistry() {
        registerCardDrivers();
        registerProtocolDrivers();
    }


    /**
     * These drivers are built without a device id and are the ones returned for the "USERCARD"
     * device, whose key is just the card type.
     */
    private void registerCardDrivers() {
        drivers.put("CPU", new CardSession());
        drivers.put("AT102", new SlotCardRequest(4));
        drivers.put("SIM4442", new CardLabelRequest());
        drivers.put("SIM4428", new CardAliasRequest());
        drivers.put("AT24C01", new SlotRequest(0));
        drivers.put("AT24C02", new SlotRequest(1));
        drivers.put("AT24C04", new SlotRequest(2));
        drivers.put("AT24C08", new SlotRequest(3));
        drivers.put("AT24C16", new SlotRequest(4));
        drivers.put("AT24C32", new SlotRequest(5));
        drivers.put("AT24C64", new SlotRequest(6));
        drivers.put("AT1608", new CardNameRequest());
        drivers.put("AT153", new CardNameRequest());
    }

    private void registerProtocolDrivers() {
        protocolDrivers.put("CPU", new CardCanceller("USERCARD"));
        protocolDrivers.put("PRO", new CardCanceller("USERCARD"));
        protocolDrivers.put("S50", new ServiceHandle("USERCARD"));
        protocolDrivers.put("S70", new ServiceHandle("USERCARD"));
    }


    /**
     * Both lookups are synchronized so two threads missing on the same key cannot each build and
     * store a driver. id must be non-null, and card must be non-null on a miss, because equals is
     * called on both.
     */
    public synchronized CardDriver getCardDriver(String id, String card) {
        // 非USERCARD设备的驱动以"设备/卡类型"为键缓存
        String key = (id.equals("USERCARD")) ? card : id + "/" + card;
        CardDriver client = drivers.get(key);
        if (client == null) {
            if (card.equals("CPU")) {
                client = new CardSession(id);
            } else if (card.equals("AT153")) {
                client = new CardNameRequest(id);
            } else if (card.equals("AT1608")) {
                client = new CardNameRequest(id);
            } else if (card.equals("AT102")) {
                client = new SlotCardRequest(4, id);
            } else if (card.equals("SIM4442")) {
                client = new CardLabelRequest(id);
            } else if (card.equals("SIM4428")) {
                client = new CardAliasRequest(id);
            } else if (card.equals("AT24C01")) {
                client = new SlotRequest(0, id);
            } else if (card.equals("AT24C02")) {
                client = new SlotRequest(1, id);
            } else if (card.equals("AT24C04")) {
                client = new SlotRequest(2, id);
            } else if (card.equals("AT24C08")) {
                client = new SlotRequest(3, id);
            } else if (card.equals("AT24C16")) {
                client = new SlotRequest(4, id);
            } else if (card.equals("AT24C32")) {
                client = new SlotRequest(5, id);
            } else if (card.equals("AT24C64")) {
                client = new SlotRequest(6, id);
            }
            // A card type that matches none of the branches leaves client null, and that null is
            // stored and returned. Because get still yields null afterwards, the branch chain runs
            // again on every later call with that key.
            drivers.put(key, client);
        }
        return client;
    }

    /**
     * Only CPU and PRO map to CardCanceller and only S50 and S70 map to ServiceHandle. The key
     * rule is the same as in getCardDriver, so "USERCARD" lookups hit the preloaded handles.
     */
    public synchronized Handle getProtocolDriver(String id, String card) {
        String key = id.equals("USERCARD") ? card : id + "/" + card;
        Handle client = protocolDrivers.get(key);
        if (client == null) {
            if (card.equals("CPU")) {
                client = new CardCanceller(id);
            } else if (card.equals("PRO")) {
                client = new CardCanceller(id);
            } else if (card.equals("S50")) {
                client = new ServiceHandle(id);
            } else if (card.equals("S70")) {
                client = new ServiceHandle(id);
            }
            protocolDrivers.put(key, client);
        }
        return client;
    }
}

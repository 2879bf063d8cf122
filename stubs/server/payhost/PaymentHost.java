/*
 * Stand-in for the card-payment host (the acquirer's ISO 8583 server over TCP). It listens on
 * 127.0.0.1, port from the setting payhost.port (unset: any free port, which it then writes to
 * payhost.port for the other stand-ins until it closes). One request per connection, answered from the
 * request:
 * - 0800 sign-in: new working keys for the terminal (PIN, MAC and track keys), sent in field 62
 *   encrypted under the terminals' master key (setting payhost.masterKey, hex, by default
 *   DesUtil.TEST_MASTER_KEY).
 * - 0200 sale: checks the MAC with the terminal's MAC key (A0 when wrong or never signed in),
 *   decrypts card number and track data, finds the account (14 unknown card), checks the PIN of
 *   the PIN block (55), the balance (51 when the amount is too large), then debits it and approves
 *   (00) with a reference and an authorisation number.
 * - 0400 reversal: finds the approved sale by terminal and trace number and credits it back (00),
 *   or answers 25 when there is none.
 * Accounts come from the properties file the setting payhost.accounts names (by default the test
 * resource payhost/accounts.properties): card number = PIN,balance in fen.
 * With the setting payhost.loseReply=true every sale is handled in full but its reply is lost, as on a
 * broken line. Each sale and reversal is printed to stdout as the host journals it, with the card's
 * balance after it, and so is a lost reply.
 */
package payhost;

import com.unionpay.cloudpos.impl.DesUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class PaymentHost implements Closeable {

    /**
     * One message the host answered, as its journal keeps it.
     */
    public static final class Entry {
        public final String mti;
        public final String terminal;
        public final String stan;
        public final long amount;
        public final String responseCode;
        public String reference;
        public boolean reversed;
        String pan;

        Entry(String mti, String terminal, String stan, long amount, String responseCode) {
            this.mti = mti;
            this.terminal = terminal;
            this.stan = stan;
            this.amount = amount;
            this.responseCode = responseCode;
        }
    }

    private static final class Keys {
        byte[] pin;
        byte[] mac;
        byte[] track;
    }

    private final ServerSocket server;
    private final byte[] masterKey;
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, Long> balances = new HashMap<>();
    private final Map<String, Keys> terminals = new HashMap<>();
    private final List<Entry> journal = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String batch = "000001";
    private int lastReference;
    private volatile boolean loseNextReply;
    private final boolean portPublished;

    private PaymentHost() throws IOException {
        masterKey = DesUtil.hex(System.getProperty("payhost.masterKey", DesUtil.TEST_MASTER_KEY));
        loadAccounts();
        server = new ServerSocket(Integer.getInteger("payhost.port", 0), 50, InetAddress.getByName("127.0.0.1"));
        portPublished = System.getProperty("payhost.port") == null;
        if (portPublished) {
            System.setProperty("payhost.port", String.valueOf(server.getLocalPort()));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "payment-host");
        thread.setDaemon(true);
        thread.start();
    }

    public static PaymentHost start() throws IOException {
        return new PaymentHost();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (portPublished) {
            System.clearProperty("payhost.port");
        }
    }

    public synchronized List<Entry> journal() {
        return new ArrayList<>(journal);
    }

    public synchronized long balance(String pan) {
        return balances.get(pan);
    }

    /**
     * The next request is handled in full but its answer is lost on the way (the connection closes
     * without one), as when the line drops.
     */
    public void loseNextReply() {
        loseNextReply = true;
    }

    private void loadAccounts() throws IOException {
        Properties accounts = new Properties();
        String path = System.getProperty("payhost.accounts");
        try (InputStream in = path != null ? new FileInputStream(path)
                : PaymentHost.class.getResourceAsStream("/payhost/accounts.properties")) {
            accounts.load(in);
        }
        for (String pan : accounts.stringPropertyNames()) {
            String[] account = accounts.getProperty(pan).split(",");
            pins.put(pan, account[0].trim());
            balances.put(pan, Long.parseLong(account[1].trim()));
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int length = in.readUnsignedShort();
                byte[] frame = new byte[length + 2];
                frame[0] = (byte) (length >> 8);
                frame[1] = (byte) length;
                in.readFully(frame, 2, length);
                byte[] reply = answer(frame);
                if (loseNextReply) {
                    loseNextReply = false;
                    System.out.println("payment host: reply lost");
                } else if (reply != null) {
                    socket.getOutputStream().write(reply);
                    socket.getOutputStream().flush();
                }
            } catch (IOException e) {
                // A closed server ends the loop; a broken connection only drops that request.
            }
        }
    }

    private synchronized byte[] answer(byte[] frame) throws IOException {
        IsoMessage request = IsoMessage.parse(frame);
        String terminal = request.text(41);
        Keys keys = terminals.get(terminal);
        IsoMessage reply = new IsoMessage(String.format("%04d", Integer.parseInt(request.mti) + 10));
        reply.tpdu = new byte[]{request.tpdu[0], request.tpdu[3], request.tpdu[4], request.tpdu[1], request.tpdu[2]};
        reply.header = request.header;
        reply.area = request.area;
        for (int field : new int[]{3, 4, 11, 25, 41, 42, 49}) {
            if (request.has(field)) {
                reply.put(field, request.bytes(field));
            }
        }
        Date now = new Date();
        reply.putDigits(12, new SimpleDateFormat("HHmmss").format(now));
        reply.putDigits(13, new SimpleDateFormat("MMdd").format(now));
        if (request.has(60)) {
            String field60 = request.digits(60);
            reply.putDigits(60, field60.substring(0, 2) + batch + field60.substring(Math.min(8, field60.length())));
        }
        String code;
        if ("0800".equals(request.mti)) {
            keys = signIn(terminal, reply);
            code = "00";
        } else if (keys == null || !request.has(64)
                || !Arrays.equals(request.bytes(64), DesUtil.mac(keys.mac, IsoMessage.macData(frame)))) {
            code = "A0";
        } else if ("0200".equals(request.mti)) {
            code = sale(request, keys, reply);
        } else if ("0400".equals(request.mti)) {
            code = reverse(request);
        } else {
            code = "12";
        }
        reply.putText(39, code);
        if (keys != null && !"0800".equals(request.mti)) {
            reply.put(64, new byte[8]);
            byte[] unsigned = reply.pack();
            reply.put(64, DesUtil.mac(keys.mac, IsoMessage.macData(unsigned)));
        }
        return reply.pack();
    }

    private Keys signIn(String terminal, IsoMessage reply) throws IOException {
        Keys keys = new Keys();
        keys.pin = randomKey(16);
        byte[] mac = randomKey(8);
        keys.mac = concat(mac, mac);
        keys.track = randomKey(16);
        terminals.put(terminal, keys);
        // A byte before the keys (the number of keys), then each key with its check value; the
        // single-length MAC key fills its second half with zeros.
        reply.put(62, concat(new byte[]{3},
                DesUtil.ecb(masterKey, keys.pin, true), DesUtil.checkValue(keys.pin),
                DesUtil.ecb(masterKey, mac, true), new byte[8], DesUtil.checkValue(keys.mac),
                DesUtil.ecb(masterKey, keys.track, true), DesUtil.checkValue(keys.track)));
        return keys;
    }

    private String sale(IsoMessage request, Keys keys, IsoMessage reply) {
        String stan = request.digits(11);
        long amount = Long.parseLong(request.digits(4));
        String pan = request.has(2) ? decrypt(keys, request.bytes(2))
                : request.has(35) ? decrypt(keys, request.bytes(35)).split("D")[0] : null;
        String code;
        if (pan == null || !pins.containsKey(pan)) {
            code = "14";
        } else if (request.has(52) && !pins.get(pan).equals(
                DesUtil.pinFromBlock(DesUtil.ecb(keys.pin, request.bytes(52), false), pan))) {
            code = "55";
        } else if (amount > balances.get(pan)) {
            code = "51";
        } else {
            balances.put(pan, balances.get(pan) - amount);
            code = "00";
        }
        Entry entry = new Entry(request.mti, request.text(41), stan, amount, code);
        if ("00".equals(code)) {
            entry.reference = String.format("%012d", ++lastReference);
            reply.putText(37, entry.reference);
            reply.putText(38, String.format("%06d", random.nextInt(1000000)));
            entry.pan = pan;
        }
        loseNextReply |= Boolean.getBoolean("payhost.loseReply");
        journal.add(entry);
        print(entry, pan);
        return code;
    }

    private String reverse(IsoMessage request) {
        String terminal = request.text(41);
        String stan = request.digits(11);
        long amount = Long.parseLong(request.digits(4));
        String code = "25";
        String pan = null;
        for (Entry sale : journal) {
            if ("0200".equals(sale.mti) && "00".equals(sale.responseCode) && !sale.reversed
                    && sale.terminal.equals(terminal) && sale.stan.equals(stan) && sale.amount == amount) {
                sale.reversed = true;
                balances.put(sale.pan, balances.get(sale.pan) + amount);
                code = "00";
                pan = sale.pan;
            }
        }
        Entry entry = new Entry(request.mti, terminal, stan, amount, code);
        journal.add(entry);
        print(entry, pan);
        return code;
    }

    private void print(Entry entry, String pan) {
        System.out.println("payment host: " + entry.mti + ("0200".equals(entry.mti) ? " sale" : " reversal")
                + ", terminal " + entry.terminal + " trace " + entry.stan + " amount " + entry.amount + " -> " + entry.responseCode
                + (balances.containsKey(pan) ? ", card " + pan + " balance " + balances.get(pan) : ""));
    }

    /**
     * An encrypted field holds its BCD length (digits) and then the digits, zero-padded.
     */
    private static String decrypt(Keys keys, byte[] cipher) {
        byte[] plain = DesUtil.ecb(keys.track, cipher, false);
        int count = Integer.parseInt(IsoMessage.bcd(plain, 0, 1));
        return IsoMessage.bcd(plain, 1, (count + 1) / 2).substring(0, count);
    }

    private byte[] randomKey(int length) {
        byte[] key = new byte[length];
        random.nextBytes(key);
        return key;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }
}

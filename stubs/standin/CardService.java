package standin;

import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVCallback;
import android.binder.aidl.IEMVCallbackService;
import android.os.Parcel;
import android.os.RemoteException;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * STAND-IN, not the real thing: a plain replacement for the terminal's card service (a device),
 * registered on Robolectric under the names the library looks up. It keeps what it is given and
 * answers in the layouts the library unpacks; card data comes from the example or a test (a swipe
 * is handed in with {@link #swipe}). It holds no keys and encrypts nothing.
 */
public class CardService extends IEMVAPI.Stub {
    static final int NO_SWIPE = 0x6107;
    static final int ENCRYPTINFO_NOT_SET = 0x6109;
    static final int ENCRYPT_KEY_NOT_EXIST = 0x6105;
    static final int UNKNOWN_COMMAND = 0xFFFF;

    /** The kernel version the stand-in reports. */
    public static final String KERNEL_VERSION = "STAND-IN EMV KERNEL 1.0";

    /** Registers a new stand-in; call before the library's class is constructed. */
    public static CardService register() {
        CardService service = new CardService();
        ShadowServiceManager.addBinderService("android.binder.emv", IEMVAPI.class, service);
        ShadowServiceManager.addBinderService("android.binder.emvcallback", IEMVCallbackService.class,
                new IEMVCallbackService.Stub() {
                    @Override
                    public int setCallback(IEMVCallback cb) {
                        service.callback = cb;
                        return 0;
                    }
                });
        return service;
    }

    // ---- framing -------------------------------------------------------------------------

    static int getInt(byte[] b, int i) {
        return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
    }

    static void putInt(ByteArrayOutputStream out, int v) {
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    /** The payload of a direct call: [0..3] length, payload from [4]. */
    static byte[] request(byte[] buf) {
        return Arrays.copyOfRange(buf, 4, 4 + getInt(buf, 0));
    }

    /** Writes a direct call's reply into the caller's array as length | data. */
    static void reply(byte[] buf, ByteArrayOutputStream out) {
        byte[] data = out.toByteArray();
        Arrays.fill(buf, (byte) 0);
        buf[0] = (byte) (data.length >> 24);
        buf[1] = (byte) (data.length >> 16);
        buf[2] = (byte) (data.length >> 8);
        buf[3] = (byte) data.length;
        System.arraycopy(data, 0, buf, 4, data.length);
    }

    /**
     * Request: [0..3] N+8, [4..7] command id, [8..11] N, payload from [12]. Reply: [0..3] C+4,
     * [4..7] C, two bytes, [10] 4, the 4-byte return code, then the data.
     */
    @Override
    public int serviceDispatch(byte[] buf) throws RemoteException {
        int cmd = getInt(buf, 4);
        byte[] in = Arrays.copyOfRange(buf, 12, 12 + getInt(buf, 8));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int rc = dispatch(cmd, in, data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c = 3 + 4 + data.size();
        putInt(out, c + 4);
        putInt(out, c);
        out.write(0);
        out.write(0);
        out.write(4);
        putInt(out, rc);
        out.write(data.toByteArray(), 0, data.size());
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(out.toByteArray(), 0, buf, 0, out.size());
        return 0;
    }

    int dispatch(int cmd, byte[] in, ByteArrayOutputStream out) {
        switch (cmd) {
            // magnetic stripe reader
            case 0x1301: return msrSetEncryptInfo(in);
            case 0x1302: return msrReadTrack(out);
            case 0x1309: return 0;
            case 0x130C: return msrSetTrackFormat(in);
            case 0x1311: return msrNoneFinancialTracks(out);

            // CtEMV: kernel version
            case 0x102A: return kernelVersion(out);

            // manual entry

            // CtEMV: set-up (configuration files, terminal and app config, CAPK, PIN, masking)

            // CtEMV: transaction
            case 0x1004: case 0x1043: return txnDataSet(in);
            case 0x100D: case 0x1009: return txnDataSetTlvs(in);
            case 0x1001: return dataGetEx(in, out);
            case 0x102B: return selFailInfo(out);
            case 0x101A: return cardAcquisitionRead(out);
            case 0x101B: return cardAcquisitionGet(in, out);

            // CtEMV: special events and virtual PIN pad

            default: return UNKNOWN_COMMAND;
        }
    }

    // ---- CtEMV: connect, initialize, debug, kernel version ------------------------------------

    /** The library's callback, handed over through the callback service in initialize. */
    public IEMVCallback callback;
    /** The event list and, for initializeV2, the tag mode byte last sent. */
    public byte[] initData;
    public byte tagMode;
    public byte[] debug;

    @Override
    public int initialize(byte[] buf) {
        initData = request(buf);
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int initializeV2(byte[] buf) {
        initData = request(buf);
        tagMode = initData[initData.length - 1];
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int setDebug(byte[] buf) {
        debug = request(buf);
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    private int kernelVersion(ByteArrayOutputStream out) {
        out.write(KERNEL_VERSION.length());
        out.write(KERNEL_VERSION.getBytes(), 0, KERNEL_VERSION.length());
        return 0;
    }

    /**
     * Calls the library's callback as the service does: code N with a 2048-byte array holding
     * len4 | payload. Returns the array with the library's reply (len4 | reply) written into it.
     */
    byte[] callBack(int code, byte[] payload) throws RemoteException {
        byte[] buf = new byte[2048];
        buf[0] = (byte) (payload.length >> 24);
        buf[1] = (byte) (payload.length >> 16);
        buf[2] = (byte) (payload.length >> 8);
        buf[3] = (byte) payload.length;
        System.arraycopy(payload, 0, buf, 4, payload.length);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IEMVCallback.DESCRIPTOR);
            data.writeByteArray(buf);
            callback.asBinder().transact(code, data, reply, 0);
            reply.readException();
            reply.readInt();
            reply.readByteArray(buf);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return buf;
    }

    /** The reply part of a callback's array: the bytes after its length header. */
    static byte[] replyOf(byte[] buf) {
        return Arrays.copyOfRange(buf, 4, 4 + getInt(buf, 0));
    }

    // ---- CtEMV: application list (applicationListSet), used by set-up and the transaction ------

    /** The applications set by applicationListSet, each { aid, asi }. */
    public final List<byte[][]> appList = new ArrayList<>();

    /** Payload: n | n x { aidLen, aid, asi }. */
    @Override
    public int appListSet(byte[] buf) {
        byte[] in = request(buf);
        appList.clear();
        int i = 1;
        for (int k = 0; k < in[0]; k++) {
            byte[] aid = Arrays.copyOfRange(in, i + 1, i + 1 + in[i]);
            i += 1 + in[i];
            appList.add(new byte[][] {aid, {in[i++]}});
        }
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    // ---- CtEMV: special events -----------------------------------------------------------------

    /** The event ids registered with specialEventRegister, as the library sends them. */
    public final Set<Integer> registeredEvents = new LinkedHashSet<>();

    /** Payload: id | 01. */
    @Override
    public int specialEventRegister(byte[] buf) {
        byte[] in = request(buf);
        registeredEvents.add(in[0] & 0xFF);
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    /** Calls the callback of each registered event during a transaction. */
    void raiseRegisteredEvents() throws RemoteException {
    }

    // ---- magnetic stripe reader ------------------------------------------------------------

    private final boolean[] tracksEnabled = {true, true, true};
    private byte tracksMaskChar = '*';
    private byte panMaskChar = '*';
    private byte[] encryptInfo;
    private byte[] tracksSK;
    private byte track2Format;
    private byte[][] swiped;

    /** A card swiped through the reader; a null or empty track was not read. */
    public void swipe(String track1, String track2, String track3) {
        swiped = new byte[][] {bytes(track1), bytes(track2), bytes(track3)};
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes();
    }

    /** The track as the reader hands it out: empty when the track is disabled or was not read. */
    private byte[] track(int t) {
        return tracksEnabled[t] ? swiped[t] : new byte[0];
    }

    /** The PAN: the digits from the start of track 2 (after ';') or track 1 (after '%B'). */
    private String pan() {
        String t2 = new String(swiped[1]), t1 = new String(swiped[0]);
        String s = t2.length() > 0 ? t2.substring(t2.startsWith(";") ? 1 : 0) : t1.substring(t1.startsWith("%B") ? 2 : 0);
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
            end++;
        return s.substring(0, end);
    }

    /** Keeps the first six and last four digits of the PAN. */
    private static String maskPan(String pan, byte maskChar) {
        StringBuilder sb = new StringBuilder(pan);
        for (int i = 6; i < pan.length() - 4; i++)
            sb.setCharAt(i, (char) maskChar);
        return sb.toString();
    }

    @Override
    public int msr_initialize(byte[] buf) {
        swiped = null;
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int msr_enableTracks(byte[] buf) {
        byte[] in = request(buf);
        for (int t = 0; t < 3; t++)
            tracksEnabled[t] = in[t] == 1;
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int msr_setTracksEncrpytedSK(byte[] buf) {
        byte[] in = request(buf);
        tracksSK = Arrays.copyOfRange(in, 4, 4 + getInt(in, 0));
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int msr_setMaskChar(byte[] buf) {
        byte[] in = request(buf);
        if (in[0] == 0)
            tracksMaskChar = in[1];
        else
            panMaskChar = in[1];
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int msr_flushTracksBuffer(byte[] buf) {
        swiped = null;
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int msr_getMaskedPAN(byte[] buf) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (swiped == null) {
            reply(buf, out);
            return NO_SWIPE;
        }
        byte[] masked = maskPan(pan(), panMaskChar).getBytes();
        putInt(out, masked.length);
        out.write(masked, 0, masked.length);
        reply(buf, out);
        return 0;
    }

    @Override
    public int msr_getMaskedTracks(byte[] buf) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (swiped == null) {
            reply(buf, out);
            return NO_SWIPE;
        }
        String pan = pan();
        for (int t = 0; t < 3; t++) {
            byte[] masked = new String(track(t)).replace(pan, maskPan(pan, tracksMaskChar)).getBytes();
            putInt(out, masked.length);
            out.write(masked, 0, masked.length);
        }
        reply(buf, out);
        return 0;
    }

    /** A stand-in holds no keys: with the encrypt info set it reports the key as missing. */
    @Override
    public int msr_getEncrptedTracks(byte[] buf) {
        reply(buf, new ByteArrayOutputStream());
        if (swiped == null)
            return NO_SWIPE;
        return encryptInfo == null ? ENCRYPTINFO_NOT_SET : ENCRYPT_KEY_NOT_EXIST;
    }

    private int msrSetEncryptInfo(byte[] in) {
        encryptInfo = in;
        return 0;
    }

    private int msrReadTrack(ByteArrayOutputStream out) {
        if (swiped == null)
            return NO_SWIPE;
        putInt(out, 0);
        for (int t = 0; t < 3; t++) {
            out.write(tracksEnabled[t] ? 1 : 0);
            putInt(out, track(t).length);
        }
        return 0;
    }

    private int msrSetTrackFormat(byte[] in) {
        track2Format = in[1];
        return 0;
    }

    /** version | rc(2) | trackStatus | 3 x { len(1), bytes }. */
    private int msrNoneFinancialTracks(ByteArrayOutputStream out) {
        int rc = swiped == null ? NO_SWIPE : 0;
        out.write(1);
        out.write(rc >> 8);
        out.write(rc);
        int status = 0;
        for (int t = 0; t < 3 && rc == 0; t++)
            status |= track(t).length > 0 ? 1 << t : 0;
        out.write(status);
        for (int t = 0; t < 3; t++) {
            byte[] data = rc == 0 ? track(t) : new byte[0];
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        return 0;
    }

    // ---- manual entry ---------------------------------------------------------------------------


    // ---- CtEMV: set-up -----------------------------------------------------------------------


    // ---- CtEMV: transaction --------------------------------------------------------------------

    static final int DATA_BUFFER_EXCEEDED = 1;
    static final int INVALID_PARA = 2;
    static final int DATA_NOT_FOUND = 7;
    static final int TXN_NOT_PROCESSING = 15;
    static final int ON_APP_CONFIRM_FAIL = 49;
    static final int ON_TXN_DATA_GET_FAIL = 50;
    static final int ON_APP_LIST_FAIL = 51;
    static final int NO_AP_FOUND = 0x0102;
    static final int EVENT_ONLINE = 0x0304;
    static final int CANDIDATE_LIST_FULL = 0x1002;
    static final int SC_NOT_PRESENT = 0x1401;
    static final int OFFLINE_APPROVED = 4296;
    static final int ONLINE_APPROVED = 4298;
    static final int ONLINE_DECLINED = 4299;

    /** The transaction's data by tag: what the callbacks answered, what was set, what the card gave. */
    public final java.util.Map<Integer, byte[]> txnData = new java.util.TreeMap<>();
    public byte cdaMode;
    public byte pinBypassSupport;
    /** The chip card in the reader (PAN and issuer country code as digits, null: no card). */
    private String cardPan, cardCountry;
    /** The PIN the cardholder keys in (null: the card asks for no PIN, so a signature). */
    private String cardPin;
    /** The application chosen by txnAppSelect or txnFinalSelection, for the next txnPerform. */
    private byte[] chosenAid;
    /** The last application refused at confirmation and the app's answer, for command 0x102B. */
    private byte[] failedAid;
    private int failedStatus;
    private boolean online;

    /** A chip card inserted: PAN and issuer country code (e.g. "0840") as digits; pin may be null. */
    public void insertCard(String pan, String countryCode, String pin) {
        cardPan = pan;
        cardCountry = countryCode;
        cardPin = pin;
    }

    /** Packs digits two to a byte, padding an odd count with F. */
    static byte[] bcd(String digits) {
        String s = digits.length() % 2 == 0 ? digits : digits + "F";
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) (Character.digit(s.charAt(2 * i), 16) << 4 | Character.digit(s.charAt(2 * i + 1), 16) & 0xF);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02X", x));
        return s.toString();
    }

    /** The stand-in knows no labels: an application's label is its AID in hex, 16 characters at most. */
    static byte[] label(byte[] aid) {
        String s = hex(aid);
        return s.substring(0, Math.min(16, s.length())).getBytes();
    }

    /** Writes tag (1 to 3 bytes), BER length and value. */
    static void tlv(ByteArrayOutputStream out, int tag, byte[] v) {
        for (int s = 16; s > 0; s -= 8)
            if (tag >>> s != 0)
                out.write(tag >>> s);
        out.write(tag);
        if (v.length > 255) {
            out.write(0x82);
            out.write(v.length >> 8);
        } else if (v.length > 127) {
            out.write(0x81);
        }
        out.write(v.length);
        out.write(v, 0, v.length);
    }

    /** Reads a BER tag at p[0] and moves p[0] past it. */
    static int tagAt(byte[] b, int[] p) {
        int tag = b[p[0]++] & 0xFF;
        if ((tag & 0x1F) == 0x1F)
            do
                tag = tag << 8 | b[p[0]] & 0xFF;
            while ((b[p[0]++] & 0x80) != 0);
        return tag;
    }

    /** The 16-bit result at the start of a callback's reply. */
    static int result(byte[] r) {
        return (r[0] & 0xFF) << 8 | r[1] & 0xFF;
    }

    /**
     * Application selection over the application list: the list (callback 2) when more than one
     * is left, then confirmation (3). A refused application is dropped and the rest offered again.
     */
    private int select() throws RemoteException {
        failedAid = null;
        List<byte[]> left = new ArrayList<>();
        for (byte[][] app : appList)
            left.add(app[0]);
        while (!left.isEmpty()) {
            int k = 0;
            if (left.size() > 1) {
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                list.write(left.size());
                for (byte[] aid : left) {
                    list.write(0);
                    list.write(Arrays.copyOf(label(aid), 17), 0, 17);
                    list.write(aid.length);
                    list.write(Arrays.copyOf(aid, 17), 0, 17);
                }
                byte[] r = replyOf(callBack(2, list.toByteArray()));
                k = r[2] & 0xFF;
                if (result(r) != 0 || k >= left.size())
                    return ON_APP_LIST_FAIL;
            }
            byte[] aid = left.get(k);
            ByteArrayOutputStream confirm = new ByteArrayOutputStream();
            confirm.write(left.size() > 1 ? 1 : 0);
            confirm.write(aid.length);
            confirm.write(aid, 0, aid.length);
            int r = result(replyOf(callBack(3, confirm.toByteArray())));
            if (r == 0) {
                choose(aid);
                return 0;
            }
            failedAid = aid;
            failedStatus = r;
            left.remove(k);
        }
        return failedAid == null ? NO_AP_FOUND : ON_APP_CONFIRM_FAIL;
    }

    private void choose(byte[] aid) {
        chosenAid = aid;
        txnData.put(0x4F, aid);
        txnData.put(0x84, aid);
    }

    /** Reply: aidLen | aid | labelLen | label of the application chosen. */
    @Override
    public int txnAppSelect(byte[] buf) throws RemoteException {
        int rc = select();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (rc == 0) {
            byte[] label = label(chosenAid);
            out.write(chosenAid.length);
            out.write(chosenAid, 0, chosenAid.length);
            out.write(label.length);
            out.write(label, 0, label.length);
        }
        reply(buf, out);
        return rc;
    }

    /**
     * The transaction: transaction data (callback 1), application selection unless one was
     * chosen, the registered special events, the PIN (6, then 9 for each digit keyed), then
     * online when a floor limit (9F1B, set by the app) is reached, else approved offline (5).
     */
    @Override
    public int txnPerform(byte[] buf) throws RemoteException {
        reply(buf, new ByteArrayOutputStream());
        online = false;
        byte[] r = replyOf(callBack(1, new byte[0]));
        if (result(r) != 0)
            return ON_TXN_DATA_GET_FAIL;
        txnData.put(0x9F39, new byte[] {r[7]});
        txnData.put(0x9C, new byte[] {r[8]});
        txnData.put(0x9A, bcd(new String(r, 9, 6)));
        txnData.put(0x9F21, bcd(new String(r, 15, 6)));
        txnData.put(0x9F02, Arrays.copyOfRange(r, 26, 32));
        txnData.put(0x9F03, Arrays.copyOfRange(r, 32, 38));
        if (cardPan != null) {
            txnData.put(0x5A, bcd(cardPan));
            txnData.put(0x5F28, bcd(cardCountry));
        }
        int rc = chosenAid != null || appList.isEmpty() ? 0 : select();
        chosenAid = null;
        if (rc != 0)
            return rc;
        raiseRegisteredEvents();
        if (cardPin != null) {
            // one kind of PIN entry here: prompt mode 0, offset 0; keyed up to the app's maximum
            byte[] pin = replyOf(callBack(6, new byte[] {0, 0, 0}));
            int max = pin[12] & 0xFF;
            for (int d = 1; d <= cardPin.length() && (max == 0 || d <= max); d++)
                callBack(9, new byte[] {(byte) d});
        }
        byte[] floor = txnData.get(0x9F1B);
        if (floor != null
                && Long.parseLong(hex(txnData.get(0x9F02))) >= new java.math.BigInteger(1, floor).longValue()) {
            online = true;
            txnData.put(0x9F27, new byte[] {(byte) 0x80});
            return EVENT_ONLINE;
        }
        return end(0x40, OFFLINE_APPROVED);
    }

    /** Ends the transaction: keeps 9F27 (40 approved, 00 declined) and calls back onTxnResult. */
    private int end(int cid, int rc) throws RemoteException {
        txnData.put(0x9F27, new byte[] {(byte) cid});
        callBack(5, new byte[] {(byte) cid, (byte) (cardPin == null ? 1 : 0)});
        return rc;
    }

    /** Payload: action | arc2 | iadLen4 iad | scriptLen4 script. Approved when the ARC is "00". */
    @Override
    public int txnCompletion(byte[] buf) throws RemoteException {
        byte[] in = request(buf);
        reply(buf, new ByteArrayOutputStream());
        if (!online)
            return TXN_NOT_PROCESSING;
        online = false;
        txnData.put(0x8A, Arrays.copyOfRange(in, 1, 3));
        if (getInt(in, 3) > 0)
            txnData.put(0x91, Arrays.copyOfRange(in, 7, 7 + getInt(in, 3)));
        return in[1] == '0' && in[2] == '0' ? end(0x40, ONLINE_APPROVED) : end(0x00, ONLINE_DECLINED);
    }

    @Override
    public int cdaModeSet(byte[] buf) {
        cdaMode = request(buf)[0];
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int subsequentPINBypassSupport(byte[] buf) {
        pinBypassSupport = request(buf)[0];
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    /** 0x1004 / 0x1043: tag4 | len2 | value. */
    private int txnDataSet(byte[] in) {
        txnData.put(getInt(in, 0), Arrays.copyOfRange(in, 6, 6 + ((in[4] & 0xFF) << 8 | in[5] & 0xFF)));
        return 0;
    }

    /** 0x100D / 0x1009: len2 | BER-TLVs. */
    private int txnDataSetTlvs(byte[] in) {
        int end = 2 + ((in[0] & 0xFF) << 8 | in[1] & 0xFF);
        int[] p = {2};
        while (p[0] < end) {
            int tag = tagAt(in, p);
            int len = in[p[0]++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0)
                    len = len << 8 | in[p[0]++] & 0xFF;
            }
            txnData.put(tag, Arrays.copyOfRange(in, p[0], p[0] + len));
            p[0] += len;
        }
        return 0;
    }

    /** Payload: tag4 | len4 (room the caller has). Reply: valLen4 | value. */
    private int dataOf(byte[] buf) {
        byte[] in = request(buf);
        byte[] v = txnData.get(getInt(in, 0));
        int rc = v == null ? DATA_NOT_FOUND : v.length > getInt(in, 4) ? DATA_BUFFER_EXCEEDED : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (rc == 0) {
            putInt(out, v.length);
            out.write(v, 0, v.length);
        }
        reply(buf, out);
        return rc;
    }

    @Override
    public int dataGet(byte[] buf) {
        return dataOf(buf);
    }

    @Override
    public int dataGetV2(byte[] buf) {
        return dataOf(buf);
    }

    /** 0x1001: tagListLen4 | maxTlvBufSize4 | tags. Data: tlvLen4 | the TLVs of the tags held. */
    private int dataGetEx(byte[] in, ByteArrayOutputStream out) {
        ByteArrayOutputStream tlvs = new ByteArrayOutputStream();
        int[] p = {8};
        while (p[0] < 8 + getInt(in, 0)) {
            int tag = tagAt(in, p);
            if (txnData.containsKey(tag))
                tlv(tlvs, tag, txnData.get(tag));
        }
        putInt(out, tlvs.size());
        out.write(tlvs.toByteArray(), 0, tlvs.size());
        return 0;
    }

    /**
     * 0x102B: aidLen | aid | labelLen | label | status4 | sw2 of the last application the app
     * refused (status: its answer; sw 00 00, as no card refused it).
     */
    private int selFailInfo(ByteArrayOutputStream out) {
        byte[] aid = failedAid == null ? new byte[0] : failedAid;
        byte[] label = failedAid == null ? new byte[0] : label(aid);
        out.write(aid.length);
        out.write(aid, 0, aid.length);
        out.write(label.length);
        out.write(label, 0, label.length);
        putInt(out, failedAid == null ? 0 : failedStatus);
        out.write(0);
        out.write(0);
        return 0;
    }

    /** The directory entry of an application: 61 { 4F aid, 50 label }. */
    static byte[] dirEntry(byte[] aid) {
        ByteArrayOutputStream in = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        tlv(in, 0x4F, aid);
        tlv(in, 0x50, label(aid));
        tlv(out, 0x61, in.toByteArray());
        return out.toByteArray();
    }

    /**
     * Payload: newSel (one list here, so unused) | max4. Reply: num4 | num x { labelLen label
     * aidLen aid } | confirm (01 when there is more than one to choose from).
     */
    @Override
    public int txnCandidateList(byte[] buf) {
        int max = getInt(request(buf), 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putInt(out, appList.size());
        for (byte[][] app : appList) {
            byte[] label = label(app[0]);
            out.write(label.length);
            out.write(label, 0, label.length);
            out.write(app[0].length);
            out.write(app[0], 0, app[0].length);
        }
        out.write(appList.size() > 1 ? 1 : 0);
        reply(buf, appList.size() > max ? new ByteArrayOutputStream() : out);
        return appList.size() > max ? CANDIDATE_LIST_FULL : 0;
    }

    /** Payload: idx4. */
    @Override
    public int txnFinalSelection(byte[] buf) {
        int k = getInt(request(buf), 0);
        reply(buf, new ByteArrayOutputStream());
        if (k < 0 || k >= appList.size())
            return INVALID_PARA;
        choose(appList.get(k)[0]);
        return 0;
    }

    /** Writes len4 | data when it fits in max, else answers that the caller's buffer is too small. */
    private static int replyData(byte[] buf, byte[] data, int max) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (data.length <= max) {
            putInt(out, data.length);
            out.write(data, 0, data.length);
        }
        reply(buf, out);
        return data.length <= max ? 0 : DATA_BUFFER_EXCEEDED;
    }

    /** Payload: idx4 | max4. */
    @Override
    public int txnCandidateDirEntry(byte[] buf) {
        byte[] in = request(buf);
        int k = getInt(in, 0);
        if (k < 0 || k >= appList.size()) {
            reply(buf, new ByteArrayOutputStream());
            return INVALID_PARA;
        }
        return replyData(buf, dirEntry(appList.get(k)[0]), getInt(in, 4));
    }

    /** Payload: max4. The PSE: 6F { 84 1PAY.SYS.DDF01, A5 { BF0C { the directory entries } } }. */
    @Override
    public int txnPSERsp(byte[] buf) {
        ByteArrayOutputStream dir = new ByteArrayOutputStream(), a5 = new ByteArrayOutputStream();
        ByteArrayOutputStream fci = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (byte[][] app : appList) {
            byte[] e = dirEntry(app[0]);
            dir.write(e, 0, e.length);
        }
        tlv(a5, 0xBF0C, dir.toByteArray());
        tlv(fci, 0x84, "1PAY.SYS.DDF01".getBytes());
        tlv(fci, 0xA5, a5.toByteArray());
        tlv(out, 0x6F, fci.toByteArray());
        return replyData(buf, out.toByteArray(), getInt(request(buf), 0));
    }

    /** 0x101A. Data: the number of applications on the card (those of the application list). */
    private int cardAcquisitionRead(ByteArrayOutputStream out) {
        if (cardPan == null)
            return SC_NOT_PRESENT;
        putInt(out, appList.size());
        return 0;
    }

    /**
     * 0x101B: idx2 | mode4. Data: total4 | tlvLen4 tlv | aidLen aid | panLen pan | ccLen cc (the
     * PAN and country code in BCD, as in 5A and 5F28).
     */
    private int cardAcquisitionGet(byte[] in, ByteArrayOutputStream out) {
        int k = (in[0] & 0xFF) << 8 | in[1] & 0xFF;
        if (cardPan == null)
            return SC_NOT_PRESENT;
        if (k >= appList.size())
            return INVALID_PARA;
        byte[] aid = appList.get(k)[0], pan = bcd(cardPan), country = bcd(cardCountry);
        ByteArrayOutputStream tlvs = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        tlv(tlvs, 0x4F, aid);
        tlv(tlvs, 0x50, label(aid));
        tlv(tlvs, 0x5A, pan);
        tlv(tlvs, 0x5F28, country);
        putInt(data, tlvs.size());
        data.write(tlvs.toByteArray(), 0, tlvs.size());
        for (byte[] b : new byte[][] {aid, pan, country}) {
            data.write(b.length);
            data.write(b, 0, b.length);
        }
        putInt(out, data.size());
        out.write(data.toByteArray(), 0, data.size());
        return 0;
    }

    // ---- CtEMV: virtual PIN pad and special events' callbacks -------------------------------------


    // ---- not answered yet -----------------------------------------------------------------------

    // set-up
    @Override public int whitelistSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int capkSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int terminalTagsSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int terminalTagsGetEx(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int appTagsSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int appTagsGetEx(byte[] buf) { return UNKNOWN_COMMAND; }
    // manual entry
    @Override public int manetry_initialize(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int manetry_keyin(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int manetry_getEntryLen(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int manetry_getMaskedEntry(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int manetry_getMaskedPAN(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int manetry_flushBuffer(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int manetry_registerEvent(byte[] buf) { return UNKNOWN_COMMAND; }
}

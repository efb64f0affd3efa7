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
        ShadowServiceManager.addBinderService("android.binder.emvextmanualentrycallback",
                android.binder.aidl.IEMVManualEntryCallbackService.class,
                new android.binder.aidl.IEMVManualEntryCallbackService.Stub() {
                    @Override
                    public int setCallback(android.binder.aidl.IEMVManualEntryCallback cb) {
                        service.entryCallback = cb;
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
            case 0x1303: entryEncryptInfo = in; return 0;
            case 0x1304: return additionalEntry(out);
            case 0x1305: return encryptedEntry(in);
            case 0x130A: expFormat = in[0]; return 0;
            case 0x130B: backspaceModes[in[0]] = in[1]; return 0;
            case 0x130D: lenRanges[in[0]] = new byte[] {in[1], in[2]}; return 0;
            case 0x130E: clearEntry(); return 0;
            case 0x130F: keyInTimeout = in; return 0;
            case 0x1310: showDigitMode = in[1]; return 0;

            // CtEMV: set-up (configuration files, terminal and app config, CAPK, PIN, masking)

            // CtEMV: transaction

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

    /** Device codes of the direct calls; a dispatched reply carries the four-byte 0x620000xx form. */
    static final int NOT_KEY_IN_DONE = 0x6204;
    static final int ENTRY_ENC_ERR = 0x6206;
    static final int KEY_IN_TIMEOUT = 0x620C;

    /** The library's manual-entry callback, handed over through its callback service in initialize. */
    public android.binder.aidl.IEMVManualEntryCallback entryCallback;
    /** Event ids registered with manetry_registerEvent; 0xF122..0xF126 stand for PAN, EXP, CSC, ADR, ZIP. */
    public final Set<Integer> entryEvents = new LinkedHashSet<>();
    /** Settings kept as given: encrypt info, the SK sent for the encrypted entry, the timeout payload,
     * EXP format (1 = MMYY), PAN show-digit mode, and per key-in type backspace mode and {start, end}. */
    public byte[] entryEncryptInfo, entrySK, keyInTimeout;
    public byte expFormat, showDigitMode;
    public final byte[] backspaceModes = new byte[6];
    public final byte[][] lenRanges = new byte[6][];

    private final List<String> typed = new ArrayList<>();
    /** Per key-in type (0 PAN, 1 EXP, 2 CSC, 4 ADR, 5 ZIP): the digits keyed and the mask sent. */
    private final String[] keyed = {"", "", "", "", "", ""};
    private final byte[][] masks = new byte[6][];
    private boolean keyinDone;

    /** Keys typed on the terminal's keypad: each key-in call takes the next field's digits. */
    public void typeKeys(String... fields) {
        typed.addAll(Arrays.asList(fields));
    }

    private void clearEntry() {
        Arrays.fill(keyed, "");
        keyinDone = false;
    }

    /** Calls the library's eventShow* (code 1..5) as the service does: cmdId(4) | event byte. */
    private void showEvent(int code, int event) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(android.binder.aidl.IEMVManualEntryCallback.DESCRIPTOR);
            data.writeByteArray(new byte[] {0, 0, (byte) 0xF1, (byte) (0x21 + code), (byte) event});
            entryCallback.asBinder().transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** masks[0] is { maskChar, m, counts }: of PAN digits 1-6, 13-16 and (m = 3) 17 on, the first
     * count are masked; digits 7-12 always are. */
    private String maskedPan() {
        byte[] m = masks[0];
        StringBuilder sb = new StringBuilder(keyed[0]);
        for (int i = 0; i < sb.length(); i++) {
            int group = i < 6 ? 2 : i < 12 ? -1 : i < 16 ? 3 : 4;
            int first = i < 6 ? 0 : i < 16 ? 12 : 16;
            if (group < 0 || group < 2 + m[1] && i - first < (m[group] & 0xFF))
                sb.setCharAt(i, (char) m[0]);
        }
        return sb.toString();
    }

    /** The expiry date as YYMM, swapped when keyed as MMYY. */
    private String yymm() {
        String exp = keyed[1];
        return expFormat == 1 && exp.length() == 4 ? exp.substring(2) + exp.substring(0, 2) : exp;
    }

    /** Masks the first count characters of s, or all of it when no count was sent. */
    private static String mask(String s, byte[] m) {
        int n = m == null ? 0 : m[1] == 0 ? s.length() : Math.min(m[2] & 0xFF, s.length());
        return s.isEmpty() ? s : String.valueOf((char) m[0]).repeat(n) + s.substring(n);
    }

    /** The entry: PAN '=' expiry (YYMM), then the security code. */
    private String entry() {
        return keyed[0] + "=" + yymm() + keyed[2];
    }

    @Override
    public int manetry_initialize(byte[] buf) {
        clearEntry();
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    /** Payload: 05, then five { id(2), 01 }. */
    @Override
    public int manetry_registerEvent(byte[] buf) {
        byte[] in = request(buf);
        for (int k = 0; k < in[0]; k++)
            entryEvents.add(((in[1 + 3 * k] & 0xFF) << 8) | (in[2 + 3 * k] & 0xFF));
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    /** Payload: type, maskChar, m, m counts, 00 00 00, n, n key entries (the keypad's, unused here). */
    @Override
    public int manetry_keyin(byte[] buf) throws RemoteException {
        byte[] in = request(buf);
        int type = in[0];
        reply(buf, new ByteArrayOutputStream());
        if (type == 3) {
            keyinDone = true;
            return 0;
        }
        if (typed.isEmpty())
            return KEY_IN_TIMEOUT;
        masks[type] = Arrays.copyOfRange(in, 1, 3 + in[2]);
        String digits = typed.remove(0);
        int code = type < 3 ? type + 1 : type;
        for (int i = 1; i <= digits.length(); i++)
            if (entryEvents.contains(0xF121 + code))
                showEvent(code, i);
        keyed[type] = digits;
        keyinDone = false;
        return 0;
    }

    /** Replies len(4) | s, or nothing and NOT_KEY_IN_DONE before keyinDone. */
    private int replyEntry(byte[] buf, String s, boolean lengthOnly) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (keyinDone) {
            putInt(out, s.length());
            if (!lengthOnly)
                out.write(s.getBytes(), 0, s.length());
        }
        reply(buf, out);
        return keyinDone ? 0 : NOT_KEY_IN_DONE;
    }

    @Override
    public int manetry_getEntryLen(byte[] buf) {
        return replyEntry(buf, entry(), true);
    }

    @Override
    public int manetry_getMaskedEntry(byte[] buf) {
        return replyEntry(buf, maskedPan() + "=" + mask(yymm(), masks[1]) + mask(keyed[2], masks[2]), false);
    }

    @Override
    public int manetry_getMaskedPAN(byte[] buf) {
        return replyEntry(buf, maskedPan(), false);
    }

    @Override
    public int manetry_flushBuffer(byte[] buf) {
        clearEntry();
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    /** The additional entry, address '=' ZIP, as len(2) | bytes. */
    private int additionalEntry(ByteArrayOutputStream out) {
        if (!keyinDone)
            return 0x62000000 | NOT_KEY_IN_DONE & 0xFF;
        String s = keyed[4].isEmpty() && keyed[5].isEmpty() ? "" : keyed[4] + "=" + keyed[5];
        out.write(s.length() >> 8);
        out.write(s.length());
        out.write(s.getBytes(), 0, s.length());
        return 0;
    }

    /** A stand-in holds no keys: once keyed in, the entry cannot be encrypted. */
    private int encryptedEntry(byte[] in) {
        entrySK = Arrays.copyOfRange(in, 4, 4 + getInt(in, 0));
        return 0x62000000 | (keyinDone ? ENTRY_ENC_ERR : NOT_KEY_IN_DONE) & 0xFF;
    }

    // ---- CtEMV: set-up -----------------------------------------------------------------------


    // ---- CtEMV: transaction --------------------------------------------------------------------


    // ---- CtEMV: virtual PIN pad and special events' callbacks -------------------------------------


    // ---- not answered yet -----------------------------------------------------------------------

    // transaction
    @Override public int txnAppSelect(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int txnPerform(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int txnCompletion(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int dataGet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int dataGetV2(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int cdaModeSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int subsequentPINBypassSupport(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int txnCandidateList(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int txnFinalSelection(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int txnCandidateDirEntry(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int txnPSERsp(byte[] buf) { return UNKNOWN_COMMAND; }
    // set-up
    @Override public int whitelistSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int capkSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int terminalTagsSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int terminalTagsGetEx(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int appTagsSet(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int appTagsGetEx(byte[] buf) { return UNKNOWN_COMMAND; }
}

package standin;

import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVCallback;
import android.binder.aidl.IEMVCallbackService;
import android.os.Parcel;
import android.os.RemoteException;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
            case 0x101D: return configFileBlock(in);
            case 0x101E: activeConfiguration = new String(in, 0, in.length - 1); return 0;
            case 0x101F: return configurationEx(in);
            case 0x1020: configFiles.clear(); forcedConfigFiles.clear(); return 0;
            case 0x1021: configFiles.remove(new String(in, 0, in.length - 1)); return 0;
            case 0x1023: wdbPath = in; return 0;
            case 0x1024: return handBack(wdbPath, out);
            case 0x1025: wdbPath = null; return 0;
            case 0x1026: dataInits++; return 0;
            case 0x1028: return capkSetEx(in);
            case 0x1016: preferredOrder = in; return 0;
            case 0x1017: return handBack(preferredOrder, out);
            case 0x1018: appFilteringPara = in; return 0;
            case 0x1019: return handBack(appFilteringPara, out);
            case 0x1029: cardholderConfirmation = in[0]; return 0;
            case 0x100A: partialTransaction = in; return 0;
            case 0x100B: return handBack(partialTransaction, out);
            case 0x100C: return lastError;
            case 0x100E: nullPIN = true; return 0;
            case 0x100F: nullPIN = false; return 0;
            case 0x1013: pinTimeouts.put((int) in[4], Arrays.copyOfRange(in, 5, 10)); return 0;
            case 0x1014: return handBack(pinTimeouts.get((int) in[4]), out);
            case 0x1032: pinTimeoutBehavior = in[0]; return 0;
            case 0x1011: pinClearButtonBehavior = in[0]; return 0;
            case 0x1027: return handBack(verifyCommand, out);
            case 0x102C: onlinePinInput = getInt(in, 0); return 0;
            case 0x1003: secureDataInfo = in; return 0;
            case 0x1002: emvMasks[in[0]] = in[6]; return 0;

            // CtEMV: transaction

            // CtEMV: special events and virtual PIN pad
            case 0x1010: return cancelVirtualPIN();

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
        eventReplies.clear();
        for (int id : new ArrayList<>(registeredEvents))
            raiseEvent(id);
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

    /** The library's d_EMVAPLIB_ERR_DATA_NOT_FOUND: the answer to a get of something never set. */
    static final int DATA_NOT_FOUND = 7;
    /** d_EMVAPLIB_ERR_CONFIG_READ_FAIL: a configuration file whose SHA-1 does not match. */
    static final int CONFIG_READ_FAIL = 0x0201;
    /** d_EMVAPLIB_ERR_CAPK_HASH_ERROR: a CA key whose hash is not SHA-1(RID, index, modulus, exponent). */
    static final int CAPK_HASH_ERROR = 0x0209;

    /** Configuration files by name ("" when sent without one); the names whose first block was 0 (force). */
    public final java.util.Map<String, byte[]> configFiles = new java.util.LinkedHashMap<>();
    public final Set<String> forcedConfigFiles = new LinkedHashSet<>();
    private ByteArrayOutputStream fileData;
    private boolean fileForced;
    /** Set by setConfiguration(String) and setConfigurationEx; Ex's isSelActive, selIndex, action. */
    public String activeConfiguration;
    public byte[] configurationSelection;
    /** changeWDBPath's len4 | path; null until set and after resetWDBPath. */
    private byte[] wdbPath;
    public int dataInits;
    /** Terminal TLVs by tag, application TLVs by AID (hex) and tag: each the record as sent. */
    public final java.util.Map<Integer, byte[]> terminalTags = new java.util.LinkedHashMap<>();
    public final java.util.Map<String, java.util.Map<Integer, byte[]>> appTags = new java.util.LinkedHashMap<>();
    /** CA public keys by RID and index (hex), each { modulus, exponent, hash }. */
    public final java.util.Map<String, byte[][]> capks = new java.util.LinkedHashMap<>();
    /** len4 | data of preferredOrderSet and appFilteringParaSet; partialTransactionSet's type4. */
    private byte[] preferredOrder, appFilteringPara, partialTransaction;
    /** The last code a set-up call was refused with, answered by getLastError (0 before any). */
    private int lastError;
    public byte cardholderConfirmation;
    public boolean nullPIN;
    /** PIN timeouts by type, each status | timeout4. */
    private final java.util.Map<Integer, byte[]> pinTimeouts = new java.util.HashMap<>();
    public byte pinTimeoutBehavior, pinClearButtonBehavior;
    /** Status, SW1, SW2 of the last VERIFY the card was sent; null until a transaction sends one. */
    public byte[] verifyCommand;
    /** secureDataInputForOnlinePin's number; secureDataEncryptInfoSet's info block as sent. */
    public int onlinePinInput;
    public byte[] secureDataInfo;
    /** Whitelists by type. */
    public final java.util.Map<Integer, byte[]> whitelists = new java.util.HashMap<>();
    /** Masking by type: 0 the mask character, 1 PAN digits 1-6, 2 PAN digits 13-16, 3 expiry, 4 CSC. */
    public final byte[] emvMasks = new byte[5];

    /** Answers code and keeps it as the last error. */
    private int refuse(int code) {
        lastError = code;
        return code;
    }

    /** Hands back what a set-call kept, or answers not-found when it was never set. */
    private int handBack(byte[] kept, ByteArrayOutputStream out) {
        if (kept == null)
            return refuse(DATA_NOT_FOUND);
        out.write(kept, 0, kept.length);
        return 0;
    }

    static int getU16(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
    }

    static String keyOf(byte[] b, int from, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + len; i++)
            sb.append(String.format("%02X", b[i]));
        return sb.toString();
    }

    static byte[] sha1(byte[]... parts) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
            for (byte[] p : parts)
                md.update(p);
            return md.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Block: flag (0 or 3 first, 1 middle, 2 last) | nameLen | name\0 | len4 | data; the last data is the SHA-1. */
    private int configFileBlock(byte[] in) {
        int at = 2 + (in[1] & 0xFF);
        String name = at == 2 ? "" : new String(in, 2, at - 3);
        byte[] data = Arrays.copyOfRange(in, at + 4, at + 4 + getInt(in, at));
        if (in[0] == 0 || in[0] == 3) {
            fileData = new ByteArrayOutputStream();
            fileForced = in[0] == 0;
        }
        if (in[0] != 2) {
            fileData.write(data, 0, data.length);
            return 0;
        }
        byte[] file = fileData.toByteArray();
        if (!Arrays.equals(sha1(file), data))
            return refuse(CONFIG_READ_FAIL);
        configFiles.put(name, file);
        if (fileForced)
            forcedConfigFiles.add(name);
        else
            forcedConfigFiles.remove(name);
        return 0;
    }

    /** ver4 | nameLen | name\0 | isSelActive | selIndex | action. */
    private int configurationEx(byte[] in) {
        int nameLen = in[4] & 0xFF;
        activeConfiguration = new String(in, 5, nameLen - 1);
        configurationSelection = Arrays.copyOfRange(in, 5 + nameLen, in.length);
        return 0;
    }

    /** Tag bytes at b[i]: 2 in fixed mode; BER in tag mode 3, where DFC0..DFCF and DFE1 count 2. */
    private int tagLen(byte[] b, int i) {
        if (tagMode != 3 || b[i] == (byte) 0xDF && ((b[i + 1] & 0xF0) == 0xC0 || b[i + 1] == (byte) 0xE1))
            return 2;
        if ((b[i] & 0x1F) != 0x1F)
            return 1;
        int n = 1;
        while ((b[i + n] & 0x80) != 0)
            n++;
        return n + 1;
    }

    /** The end of the TLV at b[i]: tag2 len2 value, or BER (length 1 byte, 81 xx or 82 xx xx) in mode 3. */
    private int tlvEnd(byte[] b, int i) {
        int j = i + tagLen(b, i);
        if (tagMode != 3)
            return j + 2 + getU16(b, j);
        int l = b[j] & 0xFF;
        return l < 0x80 ? j + 1 + l : l == 0x81 ? j + 2 + (b[j + 1] & 0xFF) : j + 3 + getU16(b, j + 1);
    }

    /** Action 0 keeps the TLVs in in[from, to) by tag, 1 deletes the tags listed there, 2 deletes all. */
    private void applyTags(java.util.Map<Integer, byte[]> tags, byte action, byte[] in, int from, int to) {
        if (action == 2)
            tags.clear();
        for (int i = from; i < to; ) {
            int n = tagLen(in, i), tag = 0;
            for (int k = 0; k < n; k++)
                tag = tag << 8 | in[i + k] & 0xFF;
            int end = action == 1 ? i + n : tlvEnd(in, i);
            if (action == 1)
                tags.remove(tag);
            else
                tags.put(tag, Arrays.copyOfRange(in, i, end));
            i = end;
        }
    }

    /** Reply: count4 | the records; not-found when there are none. */
    private int tagsReply(byte[] buf, java.util.Map<Integer, byte[]> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rc = tags == null || tags.isEmpty() ? refuse(DATA_NOT_FOUND) : 0;
        if (rc == 0) {
            putInt(out, tags.size());
            for (byte[] r : tags.values())
                out.write(r, 0, r.length);
        }
        reply(buf, out);
        return rc;
    }

    /** Payload: action (0 set, 1 delete, 2 delete all) | len2 | TLVs to set or tags to delete. */
    @Override
    public int terminalTagsSet(byte[] buf) {
        byte[] in = request(buf);
        applyTags(terminalTags, in[0], in, 3, 3 + getU16(in, 1));
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    @Override
    public int terminalTagsGetEx(byte[] buf) {
        return tagsReply(buf, terminalTags);
    }

    /** Payload: action | aidLen | aid | len2 | TLVs or tags; delete all is 02 00 00 00. */
    @Override
    public int appTagsSet(byte[] buf) {
        byte[] in = request(buf);
        if (in[0] == 2) {
            appTags.clear();
        } else {
            int at = 2 + in[1];
            java.util.Map<Integer, byte[]> tags = appTags.computeIfAbsent(keyOf(in, 2, in[1]), k -> new java.util.LinkedHashMap<>());
            applyTags(tags, in[0], in, at + 2, at + 2 + getU16(in, at));
        }
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    /** Payload: aidLen | aid | version4. */
    @Override
    public int appTagsGetEx(byte[] buf) {
        byte[] in = request(buf);
        return tagsReply(buf, appTags.get(keyOf(in, 1, in[0])));
    }

    /** The end of the CA key record at in[i]: action | rid5 | index | modLen2 mod | expLen exp | 20 | hash. */
    private static int capkEnd(byte[] in, int i) {
        int mod = getU16(in, i + 7);
        return i + 10 + mod + (in[i + 9 + mod] & 0xFF) + 21;
    }

    /** A key to set whose hash is not SHA-1(RID, index, modulus, exponent) is refused. */
    private static boolean capkHashOk(byte[] in, int i) {
        int mod = getU16(in, i + 7), end = capkEnd(in, i);
        return in[i] != 0 || Arrays.equals(Arrays.copyOfRange(in, end - 20, end),
                sha1(Arrays.copyOfRange(in, i + 1, i + 7), Arrays.copyOfRange(in, i + 9, i + 9 + mod),
                        Arrays.copyOfRange(in, i + 10 + mod, end - 21)));
    }

    private void capkApply(byte[] in, int i) {
        String key = keyOf(in, i + 1, 6);
        if (in[i] == 2) {
            capks.clear();
        } else if (in[i] == 1) {
            capks.remove(key);
        } else {
            int mod = getU16(in, i + 7), end = capkEnd(in, i);
            capks.put(key, new byte[][] {Arrays.copyOfRange(in, i + 9, i + 9 + mod),
                    Arrays.copyOfRange(in, i + 10 + mod, end - 21), Arrays.copyOfRange(in, end - 20, end)});
        }
    }

    /** Payload: one key record (delete: rid, index, four zeros; delete all: zeros). */
    @Override
    public int capkSet(byte[] buf) {
        byte[] in = request(buf);
        int rc = capkHashOk(in, 0) ? 0 : refuse(CAPK_HASH_ERROR);
        if (rc == 0)
            capkApply(in, 0);
        reply(buf, new ByteArrayOutputStream());
        return rc;
    }

    /** len4 | n2 | n x { ver4, key record }; a batch with a bad key is refused whole. */
    private int capkSetEx(byte[] in) {
        int n = getU16(in, 4);
        for (int k = 0, i = 6; k < n; k++, i = capkEnd(in, i + 4))
            if (!capkHashOk(in, i + 4))
                return refuse(CAPK_HASH_ERROR);
        for (int k = 0, i = 6; k < n; k++, i = capkEnd(in, i + 4))
            capkApply(in, i + 4);
        return 0;
    }

    /** Payload: type | len4 | data. */
    @Override
    public int whitelistSet(byte[] buf) {
        byte[] in = request(buf);
        whitelists.put((int) in[0], Arrays.copyOfRange(in, 5, 5 + getInt(in, 1)));
        reply(buf, new ByteArrayOutputStream());
        return 0;
    }

    // ---- CtEMV: transaction --------------------------------------------------------------------


    // ---- CtEMV: virtual PIN pad and special events' callbacks -------------------------------------

    /** The card the events tell of: its PAN (tag 5A) and the index of its CA public key (tag 8F). */
    public byte[] eventPan = {0x47, 0x61, 0x73, (byte) 0x90, 0x01, 0x01, 0x01, 0x19};
    public byte eventCapkIndex = (byte) 0x92;
    /** The library's reply (after its length header) to each event raised, by callback code. */
    public final Map<Integer, byte[]> eventReplies = new LinkedHashMap<>();
    /** The keys of the last virtual PIN pad shown, each { left, top, right, bottom, key code }. */
    public int[][] pinPadKeys;
    /** How often the virtual PIN entry was cancelled (0x1010). */
    public int pinCancels;

    /** Writes v as two bytes, big-endian. */
    static void putU16(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }

    /** Calls the callback of event id (as the library sent it) with its payload; keeps the reply. */
    private void raiseEvent(int id) throws RemoteException {
        byte[] aid = appList.isEmpty() ? new byte[0] : appList.get(0)[0];
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        int code;
        switch (id) {
            case 0x00: // an APDU exchanged, cmdLen2 cmd rspLen2 rsp: SELECT the AID, 90 00
                code = 22;
                putU16(in, 6 + aid.length);
                in.writeBytes(new byte[] {0, (byte) 0xA4, 4, 0, (byte) aid.length});
                in.writeBytes(aid);
                in.write(0);
                putU16(in, 2);
                in.writeBytes(new byte[] {(byte) 0x90, 0});
                break;
            case 0x02: code = 24; in.write(0x80); break; // the terminal's decision: ARQC
            case 0x09: code = 30; break;
            case 0x0C: code = 31; break;
            case 0x0D: code = 32; break;
            case 0x10: code = 7; break;
            case 0x11: code = 8; break;
            case 0x14: code = 35; break;
            case 0x1F: // the applications, n | n x { version, label17, aidLen, aid17 }
                code = 2;
                in.write(appList.size());
                for (byte[][] app : appList) {
                    in.writeBytes(new byte[18]);
                    in.write(app[0].length);
                    in.writeBytes(Arrays.copyOf(app[0], 17));
                }
                break;
            // the next five: fieldLen2 | field | the most the kernel takes back (256)
            case 67: // final selection: the AID and the prompt shown
                code = 39;
                byte[] prompt = "CONFIRM?".getBytes();
                putU16(in, 3 + aid.length + prompt.length);
                in.write(aid.length);
                in.writeBytes(aid);
                putU16(in, prompt.length);
                in.writeBytes(prompt);
                putU16(in, 256);
                break;
            case 68: code = 40; putU16(in, 3); in.write(4); putU16(in, '*'); putU16(in, 256); break; // 4 digits, '*'
            case 65: code = 37; putU16(in, 4); putU16(in, 12); putU16(in, 4); putU16(in, 256); break; // PIN 4..12
            case 72: code = 44; putU16(in, 0); putU16(in, 256); break;
            case 70: code = 42; putU16(in, 4); putInt(in, 0x9F1A); putU16(in, 256); break; // terminal country code
            case 0xC0: code = 17; putU16(in, 0x9000); break; // the card's answer to VERIFY
            case 0xC1: code = 33; putU16(in, 10); in.writeBytes("txnPerform".getBytes()); break;
            case 0xC2: code = 34; break;
            case 0xC3: eventReplies.put(36, cancelPINConfirm()); return;
            case 0xC5: case 0xC6: // the total amount and the exception file, for the card's PAN
                code = id == 0xC5 ? 19 : 20;
                in.write(eventPan.length);
                in.writeBytes(eventPan);
                break;
            case 0xC7: case 0xC9: // the CA key: RID, index and, for the revocation check, the certificate's serial
                code = id == 0xC7 ? 21 : 16;
                in.writeBytes(Arrays.copyOf(aid, 5));
                in.write(eventCapkIndex);
                if (id == 0xC7)
                    in.writeBytes(new byte[] {1, 0x23, 0x45});
                break;
            default: return;
        }
        byte[] reply = replyOf(callBack(code, in.toByteArray()));
        eventReplies.put(code, reply);
        if (code == 31 && reply.length >= 6 && reply[0] == 0 && reply[1] == 0)
            pinPadKeys = keysOf(reply);
    }

    /** The pad's reply: status2 | 00 10 | len2 | len / 9 x { left2, top2, right2, bottom2, code }. */
    private static int[][] keysOf(byte[] reply) {
        int[][] keys = new int[(((reply[4] & 0xFF) << 8) | (reply[5] & 0xFF)) / 9][5];
        for (int k = 0, i = 6; k < keys.length; k++, i++) {
            for (int j = 0; j < 4; j++, i += 2)
                keys[k][j] = ((reply[i] & 0xFF) << 8) | (reply[i + 1] & 0xFF);
            keys[k][4] = reply[i] & 0xFF;
        }
        return keys;
    }

    /** The cancel key during PIN entry: informs the app (status 0), then polls (1) until it decides. */
    private byte[] cancelPINConfirm() throws RemoteException {
        byte[] reply = replyOf(callBack(36, new byte[] {0}));
        for (int n = 0; n < 500 && reply[2] == 0; n++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            reply = replyOf(callBack(36, new byte[] {1}));
        }
        return reply;
    }

    private int cancelVirtualPIN() {
        pinCancels++;
        return 0;
    }

    // ---- not answered yet -----------------------------------------------------------------------

    // transaction
    @Override public int txnAppSelect(byte[] buf) { return UNKNOWN_COMMAND; }
    @Override public int txnPerform(byte[] buf) throws RemoteException { raiseRegisteredEvents(); reply(buf, new ByteArrayOutputStream()); return 0; }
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
}

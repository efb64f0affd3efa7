package standin;

import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVCallback;
import android.binder.aidl.IEMVCallbackService;
import android.binder.aidl.IEMVManualEntryCallback;
import android.binder.aidl.IEMVManualEntryCallbackService;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * STAND-IN, not the real thing: a plain replacement for the terminal's card service (a device),
 * registered on Robolectric under the names the library looks up. It keeps what it is given and
 * answers in the layouts the library unpacks; what a person does at the terminal comes from the
 * example or a test ({@link #swipe}, {@link #typeKeys}, {@link #insertCard}). It holds no keys and
 * encrypts nothing.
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
                IEMVManualEntryCallbackService.class,
                new IEMVManualEntryCallbackService.Stub() {
                    @Override
                    public int setCallback(IEMVManualEntryCallback cb) {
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
            case 0x1004: case 0x1043: return txnDataSet(in);
            case 0x100D: case 0x1009: return txnDataSetTlvs(in);
            case 0x1001: return dataGetEx(in, out);
            case 0x102B: return selFailInfo(out);
            case 0x101A: return cardAcquisitionRead(out);
            case 0x101B: return cardAcquisitionGet(in, out);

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
        transact(callback.asBinder(), IEMVCallback.DESCRIPTOR, code, buf);
        return buf;
    }

    /** One Binder call of code with buf as the in/out array; the callee's bytes come back into buf. */
    static void transact(IBinder binder, String descriptor, int code, byte[] buf) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            data.writeByteArray(buf);
            binder.transact(code, data, reply, 0);
            reply.readException();
            reply.readInt();
            reply.readByteArray(buf);
        } finally {
            reply.recycle();
            data.recycle();
        }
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
    public IEMVManualEntryCallback entryCallback;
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
        transact(entryCallback.asBinder(), IEMVManualEntryCallback.DESCRIPTOR, code,
                new byte[] {0, 0, (byte) 0xF1, (byte) (0x21 + code), (byte) event});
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
    public final Map<String, byte[]> configFiles = new LinkedHashMap<>();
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
    public final Map<Integer, byte[]> terminalTags = new LinkedHashMap<>();
    public final Map<String, Map<Integer, byte[]>> appTags = new LinkedHashMap<>();
    /** CA public keys by RID and index (hex), each { modulus, exponent, hash }. */
    public final Map<String, byte[][]> capks = new LinkedHashMap<>();
    /** len4 | data of preferredOrderSet and appFilteringParaSet; partialTransactionSet's type4. */
    private byte[] preferredOrder, appFilteringPara, partialTransaction;
    /** The last code a set-up call was refused with, answered by getLastError (0 before any). */
    private int lastError;
    public byte cardholderConfirmation;
    public boolean nullPIN;
    /** PIN timeouts by type, each status | timeout4. */
    private final Map<Integer, byte[]> pinTimeouts = new HashMap<>();
    public byte pinTimeoutBehavior, pinClearButtonBehavior;
    /** Status, SW1, SW2 of the last VERIFY the card was sent; null until a transaction sends one. */
    public byte[] verifyCommand;
    /** secureDataInputForOnlinePin's number; secureDataEncryptInfoSet's info block as sent. */
    public int onlinePinInput;
    public byte[] secureDataInfo;
    /** Whitelists by type. */
    public final Map<Integer, byte[]> whitelists = new HashMap<>();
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
        return hex(Arrays.copyOfRange(b, from, from + len));
    }

    static byte[] sha1(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte[] p : parts)
                md.update(p);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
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
    private void applyTags(Map<Integer, byte[]> tags, byte action, byte[] in, int from, int to) {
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
    private int tagsReply(byte[] buf, Map<Integer, byte[]> tags) {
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
            Map<Integer, byte[]> tags = appTags.computeIfAbsent(keyOf(in, 2, in[1]), k -> new LinkedHashMap<>());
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

    static final int DATA_BUFFER_EXCEEDED = 1;
    static final int INVALID_PARA = 2;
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
    public final Map<Integer, byte[]> txnData = new TreeMap<>();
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

    /**
     * Application selection over the application list: the list (callback 2) when more than one
     * is left, or always once d_EVENTID_APP_LIST_ALWAYS (0x1F) is registered, then confirmation (3).
     * A refused application is dropped and the rest offered again.
     */
    private int select() throws RemoteException {
        failedAid = null;
        List<byte[]> left = new ArrayList<>();
        for (byte[][] app : appList)
            left.add(app[0]);
        while (!left.isEmpty()) {
            int k = 0;
            if (left.size() > 1 || registeredEvents.contains(0x1F)) {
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
                if (getU16(r, 0) != 0 || k >= left.size())
                    return ON_APP_LIST_FAIL;
            }
            byte[] aid = left.get(k);
            ByteArrayOutputStream confirm = new ByteArrayOutputStream();
            confirm.write(left.size() > 1 ? 1 : 0);
            confirm.write(aid.length);
            confirm.write(aid, 0, aid.length);
            int r = getU16(replyOf(callBack(3, confirm.toByteArray())), 0);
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
        if (getU16(r, 0) != 0)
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
                && Long.parseLong(hex(txnData.get(0x9F02))) >= new BigInteger(1, floor).longValue()) {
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
}

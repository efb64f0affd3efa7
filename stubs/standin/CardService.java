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


    // ---- CtEMV: set-up -----------------------------------------------------------------------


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

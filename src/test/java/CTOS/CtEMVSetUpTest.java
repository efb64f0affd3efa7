/*
 * Exercises CtEMV's set-up calls against a CardService registered fresh before each test, checking
 * both the codes CtEMV returns and what lands in the device's fields. bytes turns hex text into
 * byte arrays, tlv builds TlvData entries, and text flattens a TlvDataArray into one string so a
 * whole read-back can be compared at once. CA keys carry a SHA-1 hash over RID, index, modulus and
 * exponent, and keyEx can break that hash on purpose. A get made before its set is expected to
 * return data-not-found, and several tests use that to show a refused call stored nothing.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import CTOS.emv.CAPublicKey;
import CTOS.emv.CAPublicKeyEx;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVConfigData;
import CTOS.emv.EMVPINTimeout;
import CTOS.emv.EMVSecureDataInfo;
import CTOS.emv.TlvData;
import CTOS.emv.TlvDataArray;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.HexFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;
import standin.CardService;

/** Terminal set-up: configuration files, terminal and application config, CA keys, preferences, PIN, masking. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVSetUpTest {
    /**
     * Expected for a get made before the matching set, or after a delete.
     */
    private static final int NOT_FOUND = CtEMV.d_EMVAPLIB_ERR_DATA_NOT_FOUND;
    private static final byte[] AID = bytes("A0000000031010");
    private static final byte[] RID = bytes("A000000003");

    private CardService device;
    private CtEMV emv;

    @Before
    public void setUp() {
        device = CardService.register();
        emv = new CtEMV();
    }

    /**
     * Parses hex text into bytes; HexFormat throws on odd lengths and on characters that are not
     * hex digits.
     */
    private static byte[] bytes(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    /**
     * len is taken from the value, so each entry stays consistent with its bytes.
     */
    private static TlvData tlv(int tag, byte[] value) {
        TlvData t = new TlvData();
        t.tag = tag;
        t.len = value.length;
        t.value = value;
        return t;
    }

    /**
     * Writes each entry as TAG/len=value, with the tag in upper-case hex without leading zeros and
     * the value in lower-case hex, separated by spaces; tag 0x9F35 with the one byte 25 reads
     * 9F35/1=25.
     */
    private static String text(TlvDataArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.tlvDataNum; i++)
            sb.append(String.format(" %X/%d=", a.tlvData[i].tag, a.tlvData[i].len)).append(HexFormat.of().formatHex(a.tlvData[i].value));
        return sb.toString().trim();
    }

    /**
     * Hashes the parts in the order given, as if they were one concatenated input.
     */
    private static byte[] sha1(byte[]... parts) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        for (byte[] p : parts)
            md.update(p);
        return md.digest();
    }

    /** A CA key for capkSetEx with a made-up modulus; its hash is right unless badHash. */
    private static CAPublicKeyEx keyEx(int index, boolean badHash) throws Exception {
        // The modulus is 64 copies of the index byte, so keys with different indexes differ. With
        // badHash, the hash covers {1} instead of the exponent {3} and no longer matches the key.
        CAPublicKeyEx k = new CAPublicKeyEx();
        k.version = 1;
        k.rid = RID;
        k.index = (byte) index;
        k.modulus = new byte[64];
        java.util.Arrays.fill(k.modulus, (byte) index);
        k.modulusLen = 64;
        k.exponent = new byte[] {3};
        k.exponentLen = 1;
        k.hash = sha1(RID, new byte[] {k.index}, k.modulus, badHash ? new byte[] {1} : k.exponent);
        return k;
    }

    @Test
    public void configurationFilesAndDataPathAreKeptOnTheDevice() {
        // 4000 bytes in a repeating pattern, so any truncation or reordering on the way to the
        // device shows up in the comparison.
        byte[] big = new byte[4000];
        for (int i = 0; i < big.length; i++)
            big[i] = (byte) (i * 7);
        assertEquals(0, emv.setConfiguration("emv.cfg", new ByteArrayInputStream(big)));
        assertEquals(0, emv.setConfigurationFile("apps.cfg", new ByteArrayInputStream("apps".getBytes())));
        // A stream given without a name is stored under the empty-string key.
        assertEquals(0, emv.setConfiguration(new ByteArrayInputStream("unnamed".getBytes())));
        assertArrayEquals(big, device.configFiles.get("emv.cfg"));
        assertEquals("apps", new String(device.configFiles.get("apps.cfg")));
        assertEquals("unnamed", new String(device.configFiles.get("")));
        // Only files passed through setConfiguration, named or not, are recorded as forced;
        // apps.cfg, sent through setConfigurationFile, is not.
        assertEquals("[emv.cfg, ]", device.forcedConfigFiles.toString());

        // Choosing a stored file by name makes it the device's active configuration.
        assertEquals(0, emv.setConfiguration("emv.cfg"));
        assertEquals("emv.cfg", device.activeConfiguration);
        EMVConfigData cfg = new EMVConfigData();
        cfg.version = 1;
        cfg.configFilename = "apps.cfg";
        cfg.isSelActive = 1;
        cfg.selIndex = 2;
        cfg.action = 3;
        // setConfigurationEx activates configFilename and passes isSelActive, selIndex and action
        // on as three bytes, here 1, 2, 3.
        assertEquals(0, emv.setConfigurationEx(cfg));
        assertEquals("apps.cfg", device.activeConfiguration);
        assertArrayEquals(new byte[] {1, 2, 3}, device.configurationSelection);

        // Deleting one file leaves the others, including the unnamed one.
        assertEquals(0, emv.delConfigurationFile("apps.cfg"));
        assertEquals("[emv.cfg, ]", device.configFiles.keySet().toString());
        assertEquals(0, emv.delConfigurationFileAll());
        assertTrue(device.configFiles.isEmpty());

        // The WDB path reads as not found until one is set. A successful get puts the path in
        // getRtnString, and after resetWDBPath that is null again.
        assertEquals(NOT_FOUND, emv.getWDBPath());
        assertEquals(0, emv.changeWDBPath("/data/emv/wdb"));
        assertEquals(0, emv.getWDBPath());
        assertEquals("/data/emv/wdb", emv.getRtnString());
        assertEquals(0, emv.resetWDBPath());
        assertEquals(NOT_FOUND, emv.getWDBPath());
        assertNull(emv.getRtnString());
        // The device counts each dataInit call.
        assertEquals(0, emv.dataInit());
        assertEquals(1, device.dataInits);
    }

    @Test
    public void terminalConfigurationIsSetReadDeletedAndCleared() {
        TlvDataArray got = new TlvDataArray();
        // An empty terminal configuration reads back as not found.
        assertEquals(NOT_FOUND, emv.terminalConfigGetEx(got));
        TlvData[] tags = {tlv(0x9F1A, bytes("0840")), tlv(0x9F35, bytes("22")), tlv(0x9F33, bytes("E0F8C8"))};
        // The leading count gives the number of entries in the array that follows.
        assertEquals(0, emv.terminalConfigSet((byte) 3, tags));
        // Setting a tag that already exists replaces its value in place: 9F35 stays second, now
        // holding 25 instead of 22.
        assertEquals(0, emv.terminalConfigSet((byte) 1, new TlvData[] {tlv(0x9F35, bytes("25"))}));
        assertEquals(0, emv.terminalConfigGetEx(got));
        assertEquals("9F1A/2=0840 9F35/1=25 9F33/3=e0f8c8", text(got));

        // Deleting two tags leaves only 9F33; deleting all makes the read not found again.
        assertEquals(0, emv.terminalConfigDelete((byte) 2, new int[] {0x9F35, 0x9F1A}));
        assertEquals(0, emv.terminalConfigGetEx(got));
        assertEquals("9F33/3=e0f8c8", text(got));
        assertEquals(0, emv.terminalConfigDeleteAll());
        assertEquals(NOT_FOUND, emv.terminalConfigGetEx(got));
    }

    @Test
    public void applicationConfigurationIsKeptPerAidAndTheListIsSet() {
        // A second AID whose configuration must stay apart from AID's.
        byte[] other = bytes("A0000000041010");
        TlvData[] tags = {tlv(0x9F09, bytes("008C")), tlv(0xDF01, bytes("0000000000"))};
        assertEquals(0, emv.appConfigSet(AID, (byte) AID.length, (byte) 2, tags));
        assertEquals(0, emv.appConfigSet(other, (byte) other.length, (byte) 1, new TlvData[] {tlv(0x9F09, bytes("0002"))}));
        TlvDataArray got = new TlvDataArray();
        // A read by AID returns only that AID's tags, and an AID that was never set is not found.
        assertEquals(0, emv.appConfigGetEx(AID, (byte) AID.length, got));
        assertEquals("9F09/2=008c DF01/5=0000000000", text(got));
        assertEquals(NOT_FOUND, emv.appConfigGetEx(bytes("A0000000651010"), (byte) 7, got));

        // A delete under AID leaves the other AID's tags untouched.
        assertEquals(0, emv.appConfigDelete(AID, (byte) AID.length, (byte) 1, new int[] {0xDF01}));
        assertEquals(0, emv.appConfigGetEx(AID, (byte) AID.length, got));
        assertEquals("9F09/2=008c", text(got));
        assertEquals(0, emv.appConfigGetEx(other, (byte) other.length, got));
        assertEquals("9F09/2=0002", text(got));
        assertEquals(0, emv.appConfigDeleteAll());
        assertEquals(NOT_FOUND, emv.appConfigGetEx(AID, (byte) AID.length, got));

        EMVApplicationPara a = new EMVApplicationPara();
        a.aid = AID;
        a.aidLen = (byte) AID.length;
        a.asi = 1;
        // The device's app list holds each application as a pair of arrays: the AID, then the ASI
        // in its first byte.
        assertEquals(0, emv.applicationListSet((byte) 1, new EMVApplicationPara[] {a}));
        assertArrayEquals(AID, device.appList.get(0)[0]);
        assertEquals(1, device.appList.get(0)[1][0]);
    }

    @Test
    public void caPublicKeysAreKeptByRidAndIndex() throws Exception {
        CAPublicKey key = new CAPublicKey();
        // Key 0x92 has a 128-byte modulus, and its hash is computed over RID, index, modulus and
        // exponent.
        key.index = (byte) 0x92;
        key.modulus = bytes("B0".repeat(128));
        key.modulusLen = 128;
        key.exponent = bytes("010001");
        key.exponentLen = 3;
        key.hash = sha1(RID, new byte[] {key.index}, key.modulus, key.exponent);
        assertEquals(0, emv.capkSet(RID, key));
        // Keys are stored under the RID hex followed by the index hex, and each holds modulus,
        // exponent and hash in that order.
        byte[][] held = device.capks.get("A00000000392");
        assertArrayEquals(key.modulus, held[0]);
        assertArrayEquals(key.exponent, held[1]);
        assertArrayEquals(key.hash, held[2]);

        // Changing the exponent without recomputing the hash makes capkSet refuse the key with a
        // hash error.
        key.exponent = bytes("03");
        key.exponentLen = 1;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAPK_HASH_ERROR, emv.capkSet(RID, key));
        // The two good keys from capkSetEx join the stored one, and the expected key list follows
        // the order they were stored in.
        assertEquals(0, emv.capkSetEx(2, new CAPublicKeyEx[] {keyEx(1, false), keyEx(2, false)}));
        assertEquals("[A00000000392, A00000000301, A00000000302]", device.capks.keySet().toString());
        // capkDelete removes only the key with that RID and index.
        assertEquals(0, emv.capkDelete(RID, (byte) 0x92));
        assertEquals("[A00000000301, A00000000302]", device.capks.keySet().toString());
        assertEquals(0, emv.capkDeleteAll());
        assertTrue(device.capks.isEmpty());
    }

    @Test
    public void applicationPreferencesAreSetAndReadBack() {
        EMVByteBufData got = new EMVByteBufData();
        // Before any preference is set, the get returns not found and getLastError reports the
        // same code.
        assertEquals(NOT_FOUND, emv.preferredOrderGet(got));
        assertEquals(NOT_FOUND, emv.getLastError());

        EMVByteBufData order = new EMVByteBufData();
        // Two AIDs, each led by its length byte; the get returns the buffer byte for byte.
        order.dataBuf = bytes("07A000000004101007A0000000031010");
        order.dataLen = order.dataBuf.length;
        assertEquals(0, emv.preferredOrderSet(order));
        assertEquals(0, emv.preferredOrderGet(got));
        assertArrayEquals(order.dataBuf, got.dataBuf);

        EMVByteBufData filter = new EMVByteBufData();
        filter.dataBuf = bytes("0105");
        filter.dataLen = 2;
        assertEquals(0, emv.appFilteringParaSet(filter));
        got = new EMVByteBufData();
        // A fresh buffer receives both the data and its length from the get.
        assertEquals(0, emv.appFilteringParaGet(got));
        assertEquals(2, got.dataLen);
        assertArrayEquals(filter.dataBuf, got.dataBuf);

        assertEquals(0, emv.cardholderSelectionConfirmationSet(1));
        assertEquals(1, device.cardholderConfirmation);
        // Until a value is set the get returns not found; after that it returns the stored value
        // itself, 2, rather than a status.
        assertEquals(NOT_FOUND, emv.partialTransactionGet());
        assertEquals(0, emv.partialTransactionSet(2));
        assertEquals(2, emv.partialTransactionGet());
    }

    @Test
    public void pinSettingsReachTheDeviceAndPinSoundSoundsFromTheSecondDigit() throws Exception {
        // The device keeps null-PIN support as a flag, and the two calls switch it on and off.
        assertEquals(0, emv.enableNullPIN());
        assertTrue(device.nullPIN);
        assertEquals(0, emv.disableNullPIN());
        assertFalse(device.nullPIN);

        EMVPINTimeout timeout = new EMVPINTimeout();
        timeout.version = 1;
        timeout.type = 1;
        // A timeout for this version and type is not found until set; after setPINTimeout, a read
        // with the same version and type returns its status and seconds.
        assertEquals(NOT_FOUND, emv.getPINTimeout(timeout));
        timeout.status = 1;
        timeout.timeoutSec = 30;
        assertEquals(0, emv.setPINTimeout(timeout));
        EMVPINTimeout got = new EMVPINTimeout();
        got.version = 1;
        got.type = 1;
        assertEquals(0, emv.getPINTimeout(got));
        assertEquals(1, got.status);
        assertEquals(30, got.timeoutSec);

        assertEquals(0, emv.setPINTimeoutBehavior((byte) 1));
        assertEquals(0, emv.setPINClearButtonBehavior((byte) 2));
        assertEquals(1, device.pinTimeoutBehavior);
        assertEquals(2, device.pinClearButtonBehavior);
        // The two behaviours and the online PIN input value reach the device unchanged.
        assertEquals(0, emv.secureDataInputForOnlinePin(4));
        assertEquals(4, device.onlinePinInput);

        EMVByteBufData status = new EMVByteBufData(), sw12 = new EMVByteBufData();
        // With no verify-command data on the device the get is not found; once data is there, its
        // first byte becomes the status and the next two become SW1 SW2.
        assertEquals(NOT_FOUND, emv.verifyCommandSW12Get(status, sw12));
        device.verifyCommand = new byte[] {CtEMV.d_VERIFY_CMD_PERFORMED, 0x63, (byte) 0xC2};
        assertEquals(0, emv.verifyCommandSW12Get(status, sw12));
        assertEquals(CtEMV.d_VERIFY_CMD_PERFORMED, status.dataBuf[0]);
        assertArrayEquals(bytes("63C2"), sw12.dataBuf);

        // initialize supplies the callback that the test then calls directly. With PIN sound on,
        // two digit events whose last bytes are 1 and 2 play one tone in all; after
        // disablePINSound a third event plays none.
        emv.initialize(new TestEvents());
        assertEquals(0, emv.enablePINSound());
        device.callback.onShowPINDigit(new byte[] {0, 0, 0, 1, 1});
        device.callback.onShowPINDigit(new byte[] {0, 0, 0, 1, 2});
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, emv.disablePINSound());
        device.callback.onShowPINDigit(new byte[] {0, 0, 0, 1, 3});
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void secureDataSettingsAndMaskingReachTheDevice() {
        EMVSecureDataInfo info = new EMVSecureDataInfo();
        info.version = 1;
        info.keyType = CtEMV.KeyType_3DES_DUKPT;
        info.cipherKeySet = 0xC000;
        info.cipherKeyIndex = 2;
        info.cipherMethod = CtEMV.DATA_ENCRYPT_METHOD_CBC;
        info.ICV = new byte[8];
        info.ICVLen = 8;
        assertEquals(0, emv.secureDataEncryptInfoSet(info));
        // Version, key set and key index reach the device as 4-byte big-endian numbers; key type,
        // cipher method and ICV length are one byte each. Only these first 15 of the 29 bytes are
        // compared.
        assertEquals("00000001" + "02" + "0000c000" + "00000002" + "01" + "08", HexFormat.of().formatHex(device.secureDataInfo, 0, 15));
        assertEquals(29, device.secureDataInfo.length);

        // The whitelist prefix is stored under its index, 1.
        assertEquals(0, emv.secureDataWhitelistSet((byte) 1, bytes("476173"), 3));
        assertArrayEquals(bytes("476173"), device.whitelists.get(1));

        assertEquals(0, emv.setMaskChar((byte) '#'));
        assertEquals(0, emv.maskPANDigits1To6((byte) 6));
        assertEquals(0, emv.maskPANDigits13To16((byte) 4));
        assertEquals(0, emv.maskEXPDigits1To4((byte) 4));
        assertEquals(0, emv.maskCSCDigits1To3((byte) 3));
        // The device keeps five mask bytes in call order: mask character, PAN digits 1-6, PAN
        // digits 13-16, expiry, CSC.
        assertArrayEquals(new byte[] {'#', 6, 4, 4, 3}, device.emvMasks);
    }

    @Test
    public void configurationCallsRefuseMissingInputWithoutReachingTheDevice() {
        // A null stream, an empty stream, a null name, a config with no filename and an empty name
        // are all refused, and afterwards the device holds no file and no active configuration.
        assertEquals(CtEMV.d_JAR_ERR_PACK_DATA_ERROR, emv.setConfiguration((java.io.InputStream) null));
        assertEquals(CtEMV.d_JAR_ERR_FUN_NOT_PERFORM, emv.setConfigurationFile("empty.cfg", new ByteArrayInputStream(new byte[0])));
        assertEquals(CtEMV.d_JAR_ERR_BUF_NULL, emv.setConfiguration((String) null));
        assertEquals(CtEMV.d_JAR_ERR_BUF_NULL, emv.setConfigurationEx(new EMVConfigData()));
        assertEquals(CtEMV.d_JAR_ERR_BUF_NULL, emv.delConfigurationFile(""));
        assertTrue(device.configFiles.isEmpty());
        assertNull(device.activeConfiguration);

        EMVByteBufData order = new EMVByteBufData();
        order.dataLen = 4;
        // A dataLen of 4 with no buffer is refused as null, and with a 2-byte buffer as too short;
        // the refused set stored nothing, so the get is still not found.
        assertEquals(CtEMV.d_JAR_ERR_BUF_NULL, emv.preferredOrderSet(order));
        order.dataBuf = new byte[2];
        assertEquals(CtEMV.d_JAR_ERR_BUF_INSUFFICIENT, emv.appFilteringParaSet(order));
        assertEquals(NOT_FOUND, emv.preferredOrderGet(new EMVByteBufData()));
    }

    @Test
    public void tlvRoundTripKeepsTagLengthAndValueInBothTagModes() {
        // A 200-byte value is longer than 127, and the 0x5A in its last byte would reveal any
        // cut-off.
        byte[] longValue = new byte[200];
        longValue[199] = 0x5A;
        TlvData[] tags = {tlv(0x9F1A, bytes("0840")), tlv(0x0082, longValue)};
        assertEquals(0, emv.terminalConfigSet((byte) 2, tags));
        TlvDataArray got = new TlvDataArray();
        assertEquals(0, emv.terminalConfigGetEx(got));
        assertEquals(2, got.tlvDataNum);
        // Tag 0x0082 reads back as 0x82, with all 200 bytes.
        assertEquals(0x82, got.tlvData[1].tag);
        assertEquals(200, got.tlvData[1].len);
        assertArrayEquals(longValue, got.tlvData[1].value);

        // BER-TLV: one- to four-byte tags, DFCx counted as two bytes, a length over 127
        assertEquals(0, emv.initializeV2(new TestEvents(), (byte) 3));
        // Clearing first leaves only the five tags below in the terminal configuration.
        assertEquals(0, emv.terminalConfigDeleteAll());
        tags = new TlvData[] {tlv(0x82, bytes("3900")), tlv(0xDFC1, bytes("01")), tlv(0x9F8101, longValue),
                tlv(0x9F1A, bytes("0840")), tlv(0xDF818101, bytes("02"))};
        // Removing 9F1A from the five leaves the other four in the order they were set.
        assertEquals(0, emv.terminalConfigSet((byte) 5, tags));
        assertEquals(0, emv.terminalConfigDelete((byte) 1, new int[] {0x9F1A}));
        assertEquals(0, emv.terminalConfigGetEx(got));
        assertEquals("82/2=3900 DFC1/1=01 9F8101/200=" + HexFormat.of().formatHex(longValue) + " DF818101/1=02", text(got));

        // The same tags pass through appConfigSet and read back with tag and length intact.
        assertEquals(0, emv.appConfigSet(AID, (byte) AID.length, (byte) 2, new TlvData[] {tags[1], tags[2]}));
        assertEquals(0, emv.appConfigGetEx(AID, (byte) AID.length, got));
        assertEquals(0xDFC1, got.tlvData[0].tag);
        assertEquals(200, got.tlvData[1].len);
    }

    @Test
    public void capkSetExSendsBatchesOfThreeAndStopsAtARefusedOne() throws Exception {
        // Five good keys are all stored.
        CAPublicKeyEx[] keys = {keyEx(1, false), keyEx(2, false), keyEx(3, false), keyEx(4, false), keyEx(5, false)};
        assertEquals(0, emv.capkSetEx(5, keys));
        assertEquals(5, device.capks.size());

        assertEquals(0, emv.capkDeleteAll());
        // With a bad fourth key, the first three are stored but neither key 4 nor key 5. This
        // matches batches of three in which the second batch is refused whole.
        keys[3] = keyEx(4, true);
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAPK_HASH_ERROR, emv.capkSetEx(5, keys));
        assertEquals("[A00000000301, A00000000302, A00000000303]", device.capks.keySet().toString());

        assertEquals(0, emv.capkDeleteAll());
        keys[3] = keyEx(4, false);
        // A bad second key refuses the first batch, and no key after it is stored either.
        keys[1] = keyEx(2, true);
        assertEquals(CtEMV.d_EMVAPLIB_ERR_CAPK_HASH_ERROR, emv.capkSetEx(5, keys));
        assertTrue(device.capks.isEmpty());

        // A null element, or a count of 0, is rejected as invalid input, and nothing is stored.
        keys[1] = null;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_INVALID_INPUT_PARA, emv.capkSetEx(5, keys));
        assertEquals(CtEMV.d_EMVAPLIB_ERR_INVALID_INPUT_PARA, emv.capkSetEx(0, keys));
        assertTrue(device.capks.isEmpty());
    }

    @Test
    public void pinTimeoutIsCheckedAndCappedBeforeItIsSent() {
        EMVPINTimeout timeout = new EMVPINTimeout();
        // Only version 1 is accepted, for both set and get.
        timeout.version = 2;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_INVALID_PARA, emv.setPINTimeout(timeout));
        assertEquals(CtEMV.d_EMVAPLIB_ERR_INVALID_PARA, emv.getPINTimeout(timeout));
        timeout.version = 1;
        // A negative timeout is refused and nothing is stored, so the get that follows is not
        // found.
        timeout.timeoutSec = -1;
        assertEquals(CtEMV.d_EMVAPLIB_ERR_INVALID_PARA, emv.setPINTimeout(timeout));
        assertEquals(NOT_FOUND, emv.getPINTimeout(timeout));

        // 100000 seconds is capped to 0xFFFF, which is 65535, the largest 16-bit value.
        timeout.timeoutSec = 100000;
        assertEquals(0, emv.setPINTimeout(timeout));
        EMVPINTimeout got = new EMVPINTimeout();
        got.version = 1;
        assertEquals(0, emv.getPINTimeout(got));
        assertEquals(0xFFFF, got.timeoutSec);
    }
}

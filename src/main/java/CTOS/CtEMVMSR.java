/*
 * Drives a magnetic stripe reader through an EMV binder service found by name. Each public call
 * becomes a byte request sent over IEMVAPI, and the reply is decoded into a return code or a track
 * object. Every public method of CtEMVMSR forwards to one inner EMVMSRClass instance, which holds
 * the service handle and keeps the most recently decoded track lengths, masked PAN, masked tracks,
 * encrypted tracks and non-financial tracks. Most requests call a dedicated service method with an
 * array that starts with a 4-byte big-endian payload length, while a few are framed by
 * SrvcDispatchPacker with a command ID and sent through serviceDispatch. Both paths decode the
 * reply from the same array that carried the request, and service codes 0x6101 to 0x610D are
 * widened to the 0x6100000x form of the public error constants.
 */
package CTOS;

import CTOS.emv.EMVMSREncryptedTracks;
import CTOS.emv.EMVMSRMaskedTracks;
import CTOS.emv.EMVMSRNoneFinancialTracks;
import CTOS.emv.EMVMSRTracksLen;
import CTOS.emv.EMVSecureDataInfo;

import android.binder.aidl.IEMVAPI;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * @brief The MSR class <br />
 * Functions for reading or manipulating Magnetic Stripe Reader
 */
public class CtEMVMSR {
    /**
     * Created with each CtEMVMSR, so constructing the outer object runs the service lookup in the
     * inner constructor. With no service registered, that lookup retries every 3 seconds and can
     * block the calling thread for about two minutes before it gives up and leaves the handle
     * null.
     */
    private EMVMSRClass msr = new EMVMSRClass();

    static {
        // Runs once when the class is loaded, before any instance exists, and only writes the
        // version banner and an entry marker to standard output.
        CTOS_CtEMV_VERSION.showVersion();
        System.out.println("Enter CtEMVMSR");
    }

    /** - Invalid input parameters*/
    public static final int d_EMVMSR_ERR_INVALID_INPUT_PARA = 0x6100000B;

    /** - Successful*/
    public static final int d_EMVMSR_OK	= 0x00000000;

    /** - Critical error*/
    public static final int d_EMVMSR_ERR_CRITICAL_ERR = 0x61000001;

    /** - Encrypt info ICV error or missing*/
    public static final int d_EMVMSR_ERR_ENCRYPTINFO_ICV_ERR_OR_MISSNG = 0x61000002;

    /** - Encrypt info version error*/
    public static final int d_EMVMSR_ERR_ENCRYPTINFO_VRESION_ERR = 0x61000003;

    /** - Masks PAN fails*/
    public static final int d_EMVMSR_ERR_MASK_PAN_FAIL = 0x61000004;

    /** - Encrypt key not exist*/
    public static final int d_EMVMSR_ERR_ENRYPT_KEY_NOT_EXIST = 0x61000005;

    /** - The KMS lib load failed*/
    public static final int d_EMVMSR_ERR_KMS_DLL_OPEN_FAIL = 0x61000006;

    /** - No swipe*/
    public static final int d_EMVMSR_ERR_NO_SWIPE = 0x61000007;

    /** - Track error*/
    public static final int d_EMVMSR_ERR_TRACK_ERROR = 0x61000008;

    /** - Encrypt info not set*/
    public static final int d_EMVMSR_ERR_ENCRYPTINFO_NOT_SET = 0x61000009;

    /** - DUKPT KSN request fixed in first encryption*/
    public static final int d_EMVMSR_ERR_DUKPT_KSN_FIXED_IN_FIRST_ENCRYPT =  0x6100000A;

    /**
     * These codes are raised inside this wrapper rather than returned by the service. The pack,
     * unpack and service errors come from the catch blocks of the dispatch-style methods, the RSP
     * and SRVC codes come from SrvcDispatchPacker, and FUN_NOT_PERFORM is the starting value of
     * ret in those methods. Their 0x0E01 prefix keeps them outside the 0x6101 to 0x610D window, so
     * adjustRtn passes them through unchanged.
     */
    public static final int d_JAR_ERR_FUN_NOT_PERFORM               = 0x0E010001;
    public static final int d_JAR_ERR_PACK_DATA_ERROR               = 0x0E010002;
    public static final int d_JAR_ERR_UNPACK_DATA_ERROR             = 0x0E010003;
    /**
     * Returned by unpack when the first four bytes of the reply hold a total length of zero.
     */
    public static final int d_JAR_ERR_RSP_DATA_MISSING              = 0x0E010004;
    /**
     * Returned by unpack when the total length is not exactly the data length plus the four bytes
     * of the data-length field.
     */
    public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR            = 0x0E010005;
    /**
     * Returned by unpack when the reply data is shorter than 3 bytes or the return-code length
     * byte is outside 0 to 4.
     */
    public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT     = 0x0E010006;
    /**
     * Returned by pack when copying into its buffer throws, for example for a payload longer than
     * the 2036 bytes left after the 12-byte frame header.
     */
    public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR          = 0x0E010007;
    /**
     * Returned by unpack when reading the reply throws, for example on an index past the end of
     * the array.
     */
    public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR        = 0x0E010008;
    /**
     * Reported by the packer's getReturnCode until an unpack has succeeded, so a missing unpack
     * never reads as success.
     */
    public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA           = 0x0E010009;
    public static final int d_JAR_ERR_SERVICE_ERROR                 = 0x0E01000A;

    /**
     * Offsets inside a dispatch request: bytes 0 to 3 hold the total length minus 4, bytes 4 to 7
     * the command ID, bytes 8 to 11 the payload length, and the payload starts at 12. The direct
     * service calls reuse index 4 as the first payload byte, right after their 4-byte length.
     */
    private static final int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
    private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
    private static final int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
    /**
     * Subtracted from an end index to get the length written in bytes 0 to 3, so the count leaves
     * out that 4-byte field itself. A two-byte payload that ends at index 6 is sent with length 2.
     */
    private static final int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
    /**
     * Every request array has this size, 2048 bytes, and replies are decoded from the same array,
     * so a reply is limited to it. Reading past the end throws, and the callers catch it.
     */
    private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 2 * 1024;

    /**
     *  Track mode.
     */
    /** Tracks unpacked mode */
    public static final byte d_TRACK_MODE_UNCOMPACTED       = 0x00;
    /** Tracks compacted mode */
    public static final byte d_TRACK_MODE_COMPACTED         = 0x01;

    /**
     * @brief Init the MSR device<br>
     * @return d_EMVMSR_OK or other error code <br>
     */
    public final int initialize() {
        // Returns the inner code unchanged. The inner initialize is the only method that retries
        // the service lookup when the handle is still null.
        return msr.initialize();
    }

    /**
     * @brief Enable or disable specified tracks for reading<br>
     * Enable or disable specified tracks for reading
     * @param track1EnableFlag enable flag of track 1 
     * @param track2EnableFlag enable flag of track 2 
     * @param track3EnableFlag enable flag of track 3  
     * @return d_EMVMSR_OK or other error code <br>
     */
    public final int enableTracks(boolean track1EnableFlag, boolean track2EnableFlag, boolean track3EnableFlag) {
        // Sends one 0/1 byte per track, in the order 1, 2, 3.
        return msr.enableTracks(track1EnableFlag, track2EnableFlag, track3EnableFlag);
    }

    /**
     * @brief Set encrypt info <br />
     * set encryptInfo Info
     * @param encryptInfo the encrypt Info
     * @return d_EMVMSR_OK or other error code
     */
    public final int setTracksEncryptInfo(EMVSecureDataInfo encryptInfo) {
        // Goes through the command-dispatch path with the fields of encryptInfo serialized in a
        // fixed order. A null argument comes back as d_JAR_ERR_PACK_DATA_ERROR.
        return msr.setTracksEncryptInfo(encryptInfo);
    }

    /**
     * @brief Set session key that encrypted by KEK<br />
     * set session key
     * @param encryptedSK the session key for encrypt track 
     * @param encryptedSKLen the session key length
     * @return d_EMVMSR_OK or other error code
     */
    public final int setTracksEncrpytedSK(byte []encryptedSK, int encryptedSKLen) {
        // The length travels separately from the array and decides how many key bytes are copied.
        // The array must hold at least encryptedSKLen bytes, otherwise the copy throws and the
        // call returns -1.
        return msr.setTracksEncryptedSK(encryptedSK, encryptedSKLen);
    }

    /**
     * @brief Set Tracks Mask char <br />
     * set Tracks MaskChar
     * @param maskChar the MaskChar 
     * @return d_EMVMSR_OK or other error code
     */
    public final int setTracksMaskChar(byte maskChar) {
        // Sends mask type 0 with the character. The type byte is the only part of the request that
        // tells it apart from setPANMaskChar.
        return msr.setMaskChar((byte) 0, maskChar);
    }

    /**
     * @brief Set Tracks PAN Mask char <br />
     * set Tracks PAN Mask char
     * @param maskChar the maskChar 
     * @return d_EMVMSR_OK or other error code
     */
    public final int setPANMaskChar(byte maskChar) {
        // Builds the same request as setTracksMaskChar, but with mask type 1.
        return msr.setMaskChar((byte) 1, maskChar);
    }

    /**
     * @brief read tracks and store the track length info
     * @return d_EMVMSR_OK or other error code
     */
    public final int readTracks() {
        // Besides the return code, a reply that carries data replaces the length record that
        // getTracksLen returns afterwards.
        return msr.readTracks();
    }

    /**
     * @brief get tracks length info <br />
     * get tracks length info 
     * @return trackDataLen
     */
    public final EMVMSRTracksLen getTracksLen() {
        // Returns the record decoded by the last readTracks that received data. It is null until
        // then, and a later call without data keeps the older record.
        return msr.getTracksLen();
    }

    /**
     * @brief get Encrypted Tracks <br />
     * get Encrypted Tracks 
     * @return Encrypted Tracks
     */
    public final EMVMSREncryptedTracks getEncrptedTracks() {
        // Queries the service on every call. A non-zero service code or a decoding failure gives
        // null, so no error code reaches the caller.
        return msr.getEncryptedTracks();
    }

    /**
     * @brief get Masked Tracks<br />
     * get Masked Tracks
     * @return Masked Tracks
     */
    public final EMVMSRMaskedTracks getMaskedTracks() {
        // Queries the service on every call. A failing code or a decoding failure gives null
        // instead of an error code.
        return msr.getMaskedTracks();
    }


    /**
     * @brief get Tracks Masked PAN<br />
     * get Masked PAN
     * @return Masked PAN
     */
    public final byte[] getMaskedPAN() {
        // Returns null for a failing code, a zero length or a decoding failure. Otherwise the same
        // array also stays cached in the inner object.
        return msr.getMaskedPAN();
    }

    /**
     * @brief Flush all event from tracks buffer<br />
     * flush buffer
     * @return d_EMVMSR_OK or other error code
     */
    public final int flushTracksBuffer() {
        // Sends only the 4-byte length header, with the value 0.
        return msr.flushTracksBuffer();
    }

    /**
     * @brief Set timeout time(ms), when entered APIs demand pin.<br>
     * 
     * @param timeoutMs  time(ms)
     * 
     * @return d_EMVMSR_OK or other error code
     */
    public final int secureDataInputForOnlinePin(int timeoutMs){
        // Sends the timeout as a 4-byte big-endian value, so 30000 ms goes out as 00 00 75 30.
        return msr.secureDataInputForOnlinePinINTERNAL(timeoutMs);
    }

    /**
     * @brief Set track 2 format<br>
     * 
     * @param format  track 2 format
     * 
     * @return d_EMVMSR_OK or other error code
     */
    public final int setTrack2Format(byte format){
        // Track number 2 is fixed here; only the format byte comes from the caller.
        return msr.setTrackFormatINTERNAL((byte) 2, format);
    }

    /**
     * @brief Sends the track 2 format request with the given value<br>
     * @param format    value sent as the track 2 format
     * @return d_EMVMSR_OK or other error code
     */
    public final int getTrack2Format(byte format){
        // Returns only the status code; no format value is read back from the reply.
        return msr.setTrackFormatINTERNAL((byte) 2, format);
    }

    /**
     * @brief get none financial tracks <br>
     * @return "EMVMSRNoneFinancialTracks", including its return code
     */
    public final EMVMSRNoneFinancialTracks getNoneFinanicalTracks(){
        // Always returns an object. A failure shows up in its retrunCode field rather than as a
        // null result.
        return msr.getNoneFinancialTracksINTERNAL();
    }

    /**
     * Holds the binder handle and the last decoded results, and performs every request. Each
     * method builds a fresh 2048-byte array, so calls share no buffer; only the cached result
     * fields carry state from one call to the next.
     */
    private class EMVMSRClass {
        /**
         * Null until a lookup succeeds. While it is null, direct calls that return a code throw
         * inside their try and return -1, and dispatch calls return d_JAR_ERR_SERVICE_ERROR.
         */
        private IEMVAPI mService = null;
        static final String TAG = "EMV_MSRClass";
        /**
         * Name passed to ServiceManager.getService; the service must be registered under this name
         * for any call to work.
         */
        static final String SERVICE_EMV_NAME = "android.binder.emv";	

        /**
         * Looks up the service by name through android.os.ServiceManager, reached by reflection,
         * and wraps the binder in the IEMVAPI proxy. A non-zero timeOutMode lowers the retry limit
         * from 40 to 10.
         */
        private void getAPIService(int timeOutMode){
            int		failCnt = 0;
            int		sleepTime = 3 * 1000; // 3 sec.
            // The loop stops once failCnt passes maxCount. Mode 0 therefore allows 41 attempts
            // with 41 three-second sleeps, about 123 seconds, and mode 1 allows 11 attempts, about
            // 33 seconds.
            int		maxCount	= 40;
            if (timeOutMode != 0)
                maxCount	= 10;	// For Initialize
            IBinder service = null;
            while(true){
                if (failCnt == 0){
                    Log.d(TAG, "Find EMV_APIService");
                }else{
                    Log.d(TAG, "Find EMV_APIService, Retry : " + String.valueOf(failCnt));
                }
                // A failure of the reflective lookup, such as the class or method being
                // unavailable, is only logged and counts as one more failed attempt.
                try{
                    Class<?> SM = Class.forName("android.os.ServiceManager");
                    // getService is static, the receiver is ignored
                    Method method = SM.getMethod("getService", String.class);
                    service = (IBinder) method.invoke(null, SERVICE_EMV_NAME);
                }catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                if (service != null){
                    // Only this branch sets mService. When the retries run out the method returns
                    // with the handle unchanged, so callers must still cope with null.
                    mService = IEMVAPI.Stub.asInterface(service);
                    Log.d(TAG, "Got EMV binder");
                    break;
                }else{
                    Log.d(TAG, "EMV service is null.");
                }
                try {
                    // The sleep comes before the limit check, so it also runs after the last
                    // failed attempt, before the method gives up.
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (++failCnt > maxCount){
                    Log.d(TAG, "Find EMV_APIService Fail");
                    break;
                }
            }
        }
        /**
         * Widens a 16-bit service code in 0x6101 to 0x610D to the 32-bit public form by keeping
         * its low byte: 0x6107 becomes 0x61000007, which is d_EMVMSR_ERR_NO_SWIPE. Any other
         * value, including 0, -1 and the 0x0E01 wrapper codes, passes through.
         */
        private int adjustRtn(short rtn){
            int adjusted = rtn;
            if ((rtn >= 0x6101) && (rtn <= 0x610D)){
                adjusted = 0x61000000 + (rtn & 0xFF);
            }
            return adjusted;
        }

        /**
         * Int overload used by every method here, with the same mapping: 0x6101 becomes
         * 0x61000001, which is d_EMVMSR_ERR_CRITICAL_ERR.
         */
        private int adjustRtn(int rtn){
            if ((rtn >= 0x6101) && (rtn <= 0x610D)){
                rtn = 0x61000000 + (rtn & 0xFF);
            }
            return rtn;
        }

        /**
         * Runs the lookup in mode 0, the 41-attempt limit, so construction blocks until the
         * service is found or the limit is reached.
         */
        public EMVMSRClass(){
            getAPIService(0);
            encryptInfo = new EMVSecureDataInfo();
        }// EMV_MSRClass()

        /**
         * Sends an empty request whose 4-byte header carries length 0, computed as 4 minus 4. A
         * missing handle triggers one more lookup, with the shorter limit, before the request goes
         * out.
         */
        public final int initialize() {
            Log.d(TAG, "\033[093m initialize \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            if (mService == null) {
                Log.d(TAG, "EMV mService is null");
                // The other methods never retry; they use whatever handle the constructor or an
                // earlier initialize obtained.
                getAPIService(1);
            }

            try{
                int	inputDataLen = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;

                startIndex	= 0;
                // Writes the length big-endian, most significant byte first, as every request
                // header here does.
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_initialize(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                // The reply is read from the request array itself, so this decodes whatever length
                // the service left in bytes 0 to 3.
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);
            }catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            // Maps the service code. If the call threw before ret was assigned, -1 remains.
            ret	= this.adjustRtn(ret);
            return ret;
        }

        /**
         * Sends the two caller bytes as a 2-byte payload at indexes 4 and 5.
         */
        public final int setDebug(byte value1, byte value2) {
            Log.d(TAG, "\033[093m setDebug \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            try{
                int	inputDataLen;

                startIndex	= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
                mSerialDataIn[startIndex++] = value1;
                mSerialDataIn[startIndex++] = value2;

                // End index 6 minus 4 gives 2, the payload length without the header.
                inputDataLen	= startIndex - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.setDebug(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);
            }catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            ret	= this.adjustRtn(ret);
            return ret;
        }

        /**
         * Last flags passed to enableTracks. They are stored before the request is built, so they
         * hold the requested values even when the request fails.
         */
        private boolean		track1EnableFlag;
        private boolean		track2EnableFlag;
        private boolean		track3EnableFlag;
        public final int enableTracks(boolean track1EnableFlag, boolean track2EnableFlag, boolean track3EnableFlag) {
            Log.d(TAG, "\033[093m enableTracks \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            this.track1EnableFlag	= track1EnableFlag;
            this.track2EnableFlag	= track2EnableFlag;
            this.track3EnableFlag	= track3EnableFlag;

            try{
                int	inputDataLen;

                startIndex	= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
                // Each flag becomes one byte, 1 when enabled and 0 otherwise, at indexes 4, 5 and
                // 6. With all three enabled the payload is 01 01 01 and the header length is 3.
                mSerialDataIn[startIndex]	= 0;
                if (track1EnableFlag)
                    mSerialDataIn[startIndex]	= 1;
                startIndex++;
                mSerialDataIn[startIndex]	= 0;
                if (track2EnableFlag)
                    mSerialDataIn[startIndex]	= 1;
                startIndex++;
                mSerialDataIn[startIndex]	= 0;
                if (track3EnableFlag)
                    mSerialDataIn[startIndex]	= 1;
                startIndex++;

                inputDataLen	= startIndex - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_enableTracks(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);
            }catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            // Passes through the service code, or -1 if the call threw.
            ret	= this.adjustRtn(ret);
            return ret;
        }

        static final int d_CMD_EMVEXT_MSR_READ_TRACK = 0x1302;
        /**
         * Sends command 0x1302 through serviceDispatch with no payload. The frame is just the
         * 12-byte header, with payload length 0 and total length 8.
         */
        public final int readTracks() {
            Log.d(TAG, "\033[093m readTracks(DP) \033[0m");
            // executionPhase records the step in progress so the catch can map an exception to a
            // pack (1), service (3) or unpack (2) error. Phase 3 is set before phase 2, so the
            // numbers do not follow the order of the steps.
            int				ret						= d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] 			srvcDsptchSerialDataIn 	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker mCmdPacker			= new SrvcDispatchPacker();
            int				executionPhase			= 0;
            int 			startIndex				= 0;
            boolean			unpackFlag				= false;
            int				cmdID;


            cmdID	= d_CMD_EMVEXT_MSR_READ_TRACK; // Command ID
            try{
                // 1. Pack Data
                executionPhase = 1;
                // pack copies this array into the packer's own buffer, and the frame is then
                // copied back here from index 0. This one array therefore carries the request and
                // afterwards the reply.
                ret = mCmdPacker.pack(cmdID, srvcDsptchSerialDataIn, 0);
                // A non-zero pack result skips both the service call and the unpack, and becomes
                // the returned code.
                if ((ret == 0) && (mCmdPacker.getPackLen() > 0)){
                    System.arraycopy(mCmdPacker.getPackBuf(), 0, srvcDsptchSerialDataIn, 0, mCmdPacker.getPackLen());

                    // 2. Request
                    executionPhase = 3;
                    ret = mService.serviceDispatch(srvcDsptchSerialDataIn);
                }
                // 3. Unpack Response
                if (ret == 0){
                    executionPhase = 2;
                    // Decodes the reply header in place. A format problem returns one of the RSP
                    // codes and leaves the cached track lengths untouched.
                    ret = mCmdPacker.unpack(srvcDsptchSerialDataIn);
                    if (ret == 0){
                        // The service's own return code replaces ret, but the track data below is
                        // still decoded whenever the reply carries data, even when that code is an
                        // error.
                        ret = mCmdPacker.getReturnCode();
                        if (mCmdPacker.getDataLen() > 0){
                            startIndex	= mCmdPacker.getDataIndex();
                            unpackFlag	= true;
                        }
                    }
                }
                // The data opens with 4 bytes that are skipped, followed by three 5-byte entries,
                // one per track. Each entry is a flag byte, which counts as enabled only when it
                // equals 1, then a big-endian length. A 19-byte body therefore fills all three
                // entries.
                if (unpackFlag){
                    // Data1 for tracks Len
                    startIndex	= startIndex + 4;
                    // The cached record is replaced only here, when the reply actually carried
                    // data.
                    trackDataLen	= new EMVMSRTracksLen();
                    // Data1 for track 1 Len
                    trackDataLen.track1Enabled	= false;
                    if (srvcDsptchSerialDataIn[startIndex++] == 1)
                        trackDataLen.track1Enabled	= true;
                    trackDataLen.track1Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 24;
                    trackDataLen.track1Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 16;
                    trackDataLen.track1Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 8;
                    trackDataLen.track1Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 0;
                    // Data2 for track 2 Len
                    trackDataLen.track2Enabled	= false;
                    if (srvcDsptchSerialDataIn[startIndex++] == 1)
                        trackDataLen.track2Enabled	= true;
                    trackDataLen.track2Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 24;
                    trackDataLen.track2Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 16;
                    trackDataLen.track2Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 8;
                    trackDataLen.track2Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 0;
                    // Data3 for track 3 Len
                    trackDataLen.track3Enabled	= false;
                    if (srvcDsptchSerialDataIn[startIndex++] == 1)
                        trackDataLen.track3Enabled	= true;
                    trackDataLen.track3Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 24;
                    trackDataLen.track3Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 16;
                    trackDataLen.track3Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 8;
                    trackDataLen.track3Len	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 0;
                }
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                // Maps an exception to the step that was running. An exception thrown before phase
                // 1 is set would leave the pack result in ret.
                if (executionPhase == 1)
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                else if (executionPhase == 2)
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                else if (executionPhase == 3)
                    ret = d_JAR_ERR_SERVICE_ERROR;
            }
            // Wrapper and packer codes pass through this unchanged; only 0x6101 to 0x610D service
            // codes are widened.
            ret	= this.adjustRtn(ret);
            return ret;
        }

        /**
         * Like initialize, sends only a header with length 0, but never retries the lookup.
         */
        public final int flushTracksBuffer() {
            Log.d(TAG, "\033[093m flushTracksBuffer \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            try{
                int	inputDataLen = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;

                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_flushTracksBuffer(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);
            }catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            ret	= this.adjustRtn(ret);
            return ret;
        }

        /**
         * Written only by readTracks; it stays null until a reply with data arrives.
         */
        private EMVMSRTracksLen 			trackDataLen;
        public final EMVMSRTracksLen getTracksLen(){
            Log.d(TAG, "\033[093m getTracksLen \033[0m");
            return this.trackDataLen;
        }

        /**
         * Command ID for the encryption settings, sent through serviceDispatch.
         */
        static final int d_CMD_EMVEXT_MSR_SET_TRACK_ENCRYPT_INFO = 0x1301;
        /**
         * The constructor fills this with a new default object. Inside setTracksEncryptInfo the
         * parameter of the same name shadows this field, so the request is built from the
         * argument.
         */
        private EMVSecureDataInfo 			encryptInfo;
        public final int setTracksEncryptInfo(EMVSecureDataInfo encryptInfo) {
            Log.d(TAG, "\033[093m setTracksEncryptInfo(DP) \033[0m");
            int 			ret				= d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] 			srvcDsptchSerialDataIn 	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker mCmdPacker			= new SrvcDispatchPacker();
            int				executionPhase			= 0;
            int				startIndex				= 0;
            int				cmdID;

            cmdID	= d_CMD_EMVEXT_MSR_SET_TRACK_ENCRYPT_INFO; // Command ID
            try{
                // 1. Pack Data
                executionPhase = 1;
                {
                    startIndex	= 0;

                    // The payload starts at index 0 in this order: version, keyType, cipherKeySet,
                    // cipherKeyIndex, cipherMethod, the ICV length and bytes, checksumType,
                    // paddingMethod, LRCIncluded, SS_ESIncluded, isKSNFixed and a fixed byte. The
                    // 4-byte fields are big-endian. Without an ICV this base part is 21 bytes.
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.version >> 24);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.version >> 16);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.version >> 8);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.version;

                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.keyType;

                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.cipherKeySet >> 24);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.cipherKeySet >> 16);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.cipherKeySet >> 8);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.cipherKeySet;

                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.cipherKeyIndex >> 24);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.cipherKeyIndex >> 16);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.cipherKeyIndex >> 8);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.cipherKeyIndex;

                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.cipherMethod;

                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.ICVLen;
                    // Bytes are copied only for a positive ICVLen, and ICV must hold that many.
                    // The length byte itself is always sent, so a zero length adds just that byte.
                    if (encryptInfo.ICVLen > 0){
                        System.arraycopy(encryptInfo.ICV, 0, srvcDsptchSerialDataIn, startIndex, encryptInfo.ICVLen);
                        startIndex	= startIndex + encryptInfo.ICVLen;
                    }

                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.checksumType;
                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.paddingMethod;

                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.LRCIncluded;
                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.SS_ESIncluded;
                    srvcDsptchSerialDataIn[startIndex++] = encryptInfo.isKSNFixed;

                    // A fixed 0x01 closes the base part; it does not come from encryptInfo.
                    srvcDsptchSerialDataIn[startIndex++] = 0x01;

                    // MAC encryption info
                    if (encryptInfo.version >= 0x0003) {
                        // Versions 3 and up append a MAC block: two derived-key bytes, macPara,
                        // the MAC key set and key index as 4-byte values, macCipherMethod, the MAC
                        // ICV length and bytes, macIsKSNFixed and two more derived-key bytes. That
                        // is 16 bytes plus the MAC ICV, and the casts keep only the low byte of
                        // the derived-key fields. Version 3 with two 8-byte ICVs sends 29 + 24 =
                        // 53 payload bytes.
                        srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.derivedKeyUsage;
                        srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.derivedKeyType;

                        srvcDsptchSerialDataIn[startIndex++] = encryptInfo.macPara;

                        srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.macCipherKeySet >> 24);
                        srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.macCipherKeySet >> 16);
                        srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.macCipherKeySet >> 8);
                        srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.macCipherKeySet;

                        srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.macCipherKeyIndex >> 24);
                        srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.macCipherKeyIndex >> 16);
                        srvcDsptchSerialDataIn[startIndex++] = (byte)(encryptInfo.macCipherKeyIndex >> 8);
                        srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.macCipherKeyIndex;

                        srvcDsptchSerialDataIn[startIndex++] = encryptInfo.macCipherMethod;

                        srvcDsptchSerialDataIn[startIndex++] = encryptInfo.macICVLen;
                        // Same rule as for the main ICV: bytes are copied only for a positive
                        // length.
                        if (encryptInfo.macICVLen > 0){
                            System.arraycopy(encryptInfo.macICV, 0, srvcDsptchSerialDataIn, startIndex, encryptInfo.macICVLen);
                            startIndex	= startIndex + encryptInfo.macICVLen;
                        }

                        srvcDsptchSerialDataIn[startIndex++] = encryptInfo.macIsKSNFixed;

                        srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.macDerivedKeyUsage;
                        srvcDsptchSerialDataIn[startIndex++] = (byte)encryptInfo.macDerivedKeyType;
                    }
                }

                // pack places the payload at index 12, behind its header. For the 53-byte example
                // the payload length field reads 53 and the total length reads 61.
                ret = mCmdPacker.pack(cmdID, srvcDsptchSerialDataIn, startIndex);
                if ((ret == 0) && (mCmdPacker.getPackLen() > 0)){
                    System.arraycopy(mCmdPacker.getPackBuf(), 0, srvcDsptchSerialDataIn, 0, mCmdPacker.getPackLen());

                    // 2. Request
                    executionPhase = 3;
                    ret = mService.serviceDispatch(srvcDsptchSerialDataIn);
                }
                // 3. Unpack Response
                if (ret == 0){
                    executionPhase = 2;
                    ret = mCmdPacker.unpack(srvcDsptchSerialDataIn);
                    if (ret == 0){
                        // No data is read back; the service's return code is the result.
                        ret = mCmdPacker.getReturnCode();
                    }
                }
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                if (executionPhase == 1)
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                else if (executionPhase == 2)
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                else if (executionPhase == 3)
                    ret = d_JAR_ERR_SERVICE_ERROR;
            }
            // Passes through the mapped code, whether it came from the service, the packer or an
            // exception.
            ret	= this.adjustRtn(ret);
            return ret;
        }

        /**
         * The payload is a 4-byte big-endian key length at index 4 followed by the key bytes. A
         * 16-byte key ends at index 24, so the header carries 20.
         */
        public final int setTracksEncryptedSK(byte[] encryptedSK, int encryptedSKLen) {
            Log.d(TAG, "\033[093m setTracksEncrpytedSK \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            try{
                int	inputDataLen;

                startIndex	= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;

                // Data1 for key length
                mSerialDataIn[startIndex++] = (byte)(encryptedSKLen >> 24);
                mSerialDataIn[startIndex++] = (byte)(encryptedSKLen >> 16);
                mSerialDataIn[startIndex++] = (byte)(encryptedSKLen >> 8);
                mSerialDataIn[startIndex++] = (byte)encryptedSKLen;
                // Data2 for key
                if (encryptedSKLen > 0){
                    // Key bytes are copied only for a positive length, and encryptedSK must hold
                    // at least that many bytes.
                    System.arraycopy(encryptedSK, 0, mSerialDataIn, startIndex, encryptedSKLen);
                    startIndex	= startIndex + encryptedSKLen;
                }

                // Subtracting 4 leaves the 4 length bytes plus the key bytes, which for a 16-byte
                // key gives 20.
                inputDataLen	= startIndex - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_setTracksEncrpytedSK(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);
            }catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            // Passes through the service code, or -1 if the copy or the call threw.
            ret	= this.adjustRtn(ret);
            return ret;
        }

        /**
         * Last masked PAN handed out. getMaskedPAN replaces it on each reply that gets as far as
         * the length field.
         */
        private byte[] maskedPAN;

        /**
         * Sends an empty request and reads the reply as the 4-byte header, then a 4-byte PAN
         * length, then the PAN bytes starting at index 8.
         */
        public final byte[] getMaskedPAN() {
            Log.d(TAG, "\033[093m getMaskedPAN \033[0m");
            int				startIndex;
            int 			ret				= -1;
            int				dataLen			= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            try{
                int	inputDataLen;

                startIndex	= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
                inputDataLen	= startIndex - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_getMaskedPAN(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);

                // A non-zero service code returns null before any data is read, leaving the cached
                // PAN as it was; the code itself is not passed on.
                if (ret != 0)
                    return null;

                // Data1 for masked PAN length
                dataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                dataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                dataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                dataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);
                // maskedPAN is replaced before the length is checked. A zero length therefore leaves
                // an empty array in the field while null is returned. A length with the top bit
                // set is negative, so the allocation throws and the catch returns null.
                this.maskedPAN	= new byte[dataLen];
                // A length longer than what remains of the 2048-byte array, more than 2040 bytes,
                // makes the copy throw. The catch then returns null with the field already holding
                // the new, unfilled array.
                if (dataLen <= 0)
                    return null;
                // Data2 for masked PAN
                System.arraycopy(mSerialDataIn, startIndex, this.maskedPAN, 0, dataLen);
                startIndex	= startIndex + dataLen;
                MSRTool.Debugger.addHex(TAG, "masked PAN : ", this.maskedPAN, dataLen);
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                return null;
            }
            return this.maskedPAN;
        }

        /**
         * Replaced only after a reply with code 0; a failure leaves the previous object in place.
         */
        private EMVMSRMaskedTracks		maskedTracks;

        /**
         * After the 4-byte header the reply holds three blocks, one per track, each a 4-byte
         * big-endian length followed by that many masked bytes.
         */
        public final EMVMSRMaskedTracks getMaskedTracks() {
            Log.d(TAG, "\033[093m getMaskedTracks \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            try{
                int	inputDataLen;

                startIndex	= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
                inputDataLen	= startIndex - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_getMaskedTracks(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);

                if (ret != 0)
                    return null;

                maskedTracks	= new EMVMSRMaskedTracks();
                // Data1 for track 1 maskedData
                maskedTracks.track1maskedDataLen	= 0;
                maskedTracks.track1maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                maskedTracks.track1maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                maskedTracks.track1maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                maskedTracks.track1maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                // A zero length skips the allocation and leaves the track's data array as the new
                // object had it, while the read position moves past just the length field.
                // Example: lengths 0, 37 and 0 take 4 + (4 + 37) + 4 = 49 bytes after the header.
                if (maskedTracks.track1maskedDataLen > 0){
                    maskedTracks.track1maskedData	= new byte[maskedTracks.track1maskedDataLen];
                    System.arraycopy(mSerialDataIn, startIndex, maskedTracks.track1maskedData, 0, maskedTracks.track1maskedDataLen);
                    startIndex	= startIndex + maskedTracks.track1maskedDataLen;
                }
                // Data2 for track 2 maskedData
                maskedTracks.track2maskedDataLen	= 0;
                maskedTracks.track2maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                maskedTracks.track2maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                maskedTracks.track2maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                maskedTracks.track2maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (maskedTracks.track2maskedDataLen > 0){

                    maskedTracks.track2maskedData	= new byte[maskedTracks.track2maskedDataLen];
                    System.arraycopy(mSerialDataIn, startIndex, maskedTracks.track2maskedData, 0, maskedTracks.track2maskedDataLen);
                    startIndex	= startIndex + maskedTracks.track2maskedDataLen;
                }
                // Data3 for track 3 maskedData
                maskedTracks.track3maskedDataLen	= 0;
                maskedTracks.track3maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                maskedTracks.track3maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                maskedTracks.track3maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                maskedTracks.track3maskedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (maskedTracks.track3maskedDataLen > 0){
                    maskedTracks.track3maskedData	= new byte[maskedTracks.track3maskedDataLen];
                    System.arraycopy(mSerialDataIn, startIndex, maskedTracks.track3maskedData, 0, maskedTracks.track3maskedDataLen);
                    startIndex	= startIndex + maskedTracks.track3maskedDataLen;
                }
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                return null;
            }
            // Null was already returned for a failing code or for any exception, such as a length
            // that points past the array.
            return this.maskedTracks;
        }

        /**
         * Last decoded encrypted-track set, replaced after each reply with code 0.
         */
        private EMVMSREncryptedTracks					encryptedTrack;
        /**
         * After the header the reply holds nine length-prefixed blocks in this order: track 1
         * data, track 1 checksum, track 2 data, track 2 checksum, track 3 data, track 3 checksum,
         * then the KSNs of tracks 1, 2 and 3. Every block is read in turn, so the order must match
         * the service exactly.
         */
        public final EMVMSREncryptedTracks getEncryptedTracks() {
            Log.d(TAG, "\033[093m getEncrptedTracks \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            try{
                int	inputDataLen;

                startIndex	= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
                inputDataLen	= startIndex - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_getEncrptedTracks(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);

                if (ret != 0)
                    return null;

                encryptedTrack	= new EMVMSREncryptedTracks();
                // Data1 for track 1 EncryptedData
                encryptedTrack.track1EncryptedDataLen	= 0;
                encryptedTrack.track1EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track1EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track1EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track1EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                // Every block follows the same rule: a positive length allocates an array and
                // copies that many bytes, and zero copies nothing and moves on by the 4 length
                // bytes. Example: 24 data bytes and an empty checksum for track 1 take 4 + 24 + 4
                // = 32 bytes.
                if (encryptedTrack.track1EncryptedDataLen > 0){
                    encryptedTrack.track1EncryptedData	= new byte[encryptedTrack.track1EncryptedDataLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track1EncryptedData, 0, encryptedTrack.track1EncryptedDataLen);
                    startIndex	= startIndex + encryptedTrack.track1EncryptedDataLen;
                }
                // Data2 for track 1 Checksum
                encryptedTrack.track1ChecksumLen	= 0;
                encryptedTrack.track1ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track1ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track1ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track1ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track1ChecksumLen > 0){
                    encryptedTrack.track1Checksum	= new byte[encryptedTrack.track1ChecksumLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track1Checksum, 0, encryptedTrack.track1ChecksumLen);
                    startIndex	= startIndex + encryptedTrack.track1ChecksumLen;
                }
                // Data3 for track 2 EncryptedData
                encryptedTrack.track2EncryptedDataLen	= 0;
                encryptedTrack.track2EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track2EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track2EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track2EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track2EncryptedDataLen > 0){
                    encryptedTrack.track2EncryptedData	= new byte[encryptedTrack.track2EncryptedDataLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track2EncryptedData, 0, encryptedTrack.track2EncryptedDataLen);
                    startIndex	= startIndex + encryptedTrack.track2EncryptedDataLen;
                }
                // Data4 for track 2 Checksum
                encryptedTrack.track2ChecksumLen	= 0;
                encryptedTrack.track2ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track2ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track2ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track2ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track2ChecksumLen > 0){
                    encryptedTrack.track2Checksum	= new byte[encryptedTrack.track2ChecksumLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track2Checksum, 0, encryptedTrack.track2ChecksumLen);
                    startIndex	= startIndex + encryptedTrack.track2ChecksumLen;
                }
                // Data5 for track 3 EncryptedData
                encryptedTrack.track3EncryptedDataLen	= 0;
                encryptedTrack.track3EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track3EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track3EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track3EncryptedDataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track3EncryptedDataLen > 0){
                    encryptedTrack.track3EncryptedData	= new byte[encryptedTrack.track3EncryptedDataLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track3EncryptedData, 0, encryptedTrack.track3EncryptedDataLen);
                    startIndex	= startIndex + encryptedTrack.track3EncryptedDataLen;
                }
                // Data6 for track 3 Checksum
                encryptedTrack.track3ChecksumLen	= 0;
                encryptedTrack.track3ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track3ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track3ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track3ChecksumLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track3ChecksumLen > 0){
                    encryptedTrack.track3Checksum	= new byte[encryptedTrack.track3ChecksumLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track3Checksum, 0, encryptedTrack.track3ChecksumLen);
                    startIndex	= startIndex + encryptedTrack.track3ChecksumLen;
                }
                // Data7 for track 1 KSN
                encryptedTrack.track1KSNLen	= 0;
                // The three KSN blocks come after all the checksum blocks rather than beside their
                // tracks. With every track empty, the first KSN length sits 24 bytes after the
                // header, at index 28.
                encryptedTrack.track1KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track1KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track1KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track1KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track1KSNLen > 0){
                    encryptedTrack.track1KSN	= new byte[encryptedTrack.track1KSNLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track1KSN, 0, encryptedTrack.track1KSNLen);
                    startIndex	= startIndex + encryptedTrack.track1KSNLen;
                }
                // Data8 for track 2 KSN
                encryptedTrack.track2KSNLen	= 0;
                encryptedTrack.track2KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track2KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track2KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track2KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track2KSNLen > 0){
                    encryptedTrack.track2KSN	= new byte[encryptedTrack.track2KSNLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track2KSN, 0, encryptedTrack.track2KSNLen);
                    startIndex	= startIndex + encryptedTrack.track2KSNLen;
                }
                // Data9 for track 3 KSN
                encryptedTrack.track3KSNLen	= 0;
                encryptedTrack.track3KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24;
                encryptedTrack.track3KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16;
                encryptedTrack.track3KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8;
                encryptedTrack.track3KSNLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0;
                if (encryptedTrack.track3KSNLen > 0){
                    encryptedTrack.track3KSN	= new byte[encryptedTrack.track3KSNLen];
                    System.arraycopy(mSerialDataIn, startIndex, encryptedTrack.track3KSN, 0, encryptedTrack.track3KSNLen);
                    startIndex	= startIndex + encryptedTrack.track3KSNLen;
                }
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                return null;
            }
            // Returns the freshly filled object; every failure path returned null before this
            // point.
            return this.encryptedTrack;
        }

        /**
         * Two-byte payload: the mask type, then the character. The public wrappers pass type 0 for
         * tracks and 1 for the PAN, and the header length is 2.
         */
        public final int setMaskChar(byte maskType, byte maskChar) {
            Log.d(TAG, "\033[093m setMaskChar \033[0m");
            int				startIndex;
            int 			ret				= -1;
            byte[]			mSerialDataIn	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

            try{
                int	inputDataLen;

                startIndex	= d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;

                // Data1 for mask type
                mSerialDataIn[startIndex++] = maskType;
                // Data2 for mask char
                mSerialDataIn[startIndex++] = maskChar;

                inputDataLen	= startIndex - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN;
                startIndex	= 0;
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>24);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>16);
                mSerialDataIn[startIndex++] = (byte)(inputDataLen>>8);
                mSerialDataIn[startIndex++] = (byte)inputDataLen;

                // 2. Request
                ret = mService.msr_setMaskChar(mSerialDataIn);

                // 3. Unpack Response
                startIndex	= 0;
                int outputDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 24);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 16);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 8);
                outputDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(mSerialDataIn[startIndex++]) << 0);
            }catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            // Passes through the service code, or -1 if the call threw.
            ret	= this.adjustRtn(ret);
            return ret;
        }

        static final int d_CMD_EMVEXT_MSR_SECURE_DATA_INPUT_FOR_ONLINE_PIN = 0x1309;
        /**
         * Sends command 0x1309 with a 4-byte timeout and returns only a code; no reply data is
         * decoded.
         */
        public final int secureDataInputForOnlinePinINTERNAL(int timeOut) {
            Log.d(TAG, "\033[093m secureDataInputForOnlinePinINTERNAL(DP) \033[0m");
            int 			ret				= d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] 			srvcDsptchSerialDataIn 	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker mCmdPacker			= new SrvcDispatchPacker();
            int				executionPhase			= 0;
            int				startIndex				= 0;
            int				cmdID;

            cmdID	= d_CMD_EMVEXT_MSR_SECURE_DATA_INPUT_FOR_ONLINE_PIN; // Command ID
            try{
                // 1. Pack Data
                executionPhase = 1;
                {
                    startIndex	= 0;

                    // Data1
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(timeOut >> 24);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(timeOut >> 16);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(timeOut >> 8);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)timeOut;
                }

                // A 4-byte payload gives a frame with payload length 4 and total length 12.
                ret = mCmdPacker.pack(cmdID, srvcDsptchSerialDataIn, startIndex);
                if ((ret == 0) && (mCmdPacker.getPackLen() > 0)){
                    System.arraycopy(mCmdPacker.getPackBuf(), 0, srvcDsptchSerialDataIn, 0, mCmdPacker.getPackLen());

                    // 2. Request
                    executionPhase = 3;
                    ret = mService.serviceDispatch(srvcDsptchSerialDataIn);
                }
                // 3. Unpack Response
                if (ret == 0){
                    executionPhase = 2;
                    ret = mCmdPacker.unpack(srvcDsptchSerialDataIn);
                    if (ret == 0){
                        ret = mCmdPacker.getReturnCode();
                    }
                }
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                if (executionPhase == 1)
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                else if (executionPhase == 2)
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                else if (executionPhase == 3)
                    ret = d_JAR_ERR_SERVICE_ERROR;
            }
            ret	= this.adjustRtn(ret);
            return ret;
        }

        static final int d_CMD_EMVEXT_MSR_SET_TRACK_FORMAT = 0x130C;
        /**
         * Sends command 0x130C with a 2-byte payload: the track number, then the format byte.
         */
        public final int setTrackFormatINTERNAL(byte trackNo, byte format) {
            Log.d(TAG, "\033[093m setTrackFormatINTERNAL(DP) \033[0m");
            int 			ret				= d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] 			srvcDsptchSerialDataIn 	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker mCmdPacker			= new SrvcDispatchPacker();
            int				executionPhase			= 0;
            int				startIndex				= 0;
            int				cmdID;

            cmdID	= d_CMD_EMVEXT_MSR_SET_TRACK_FORMAT; // Command ID
            try{
                // 1. Pack Data
                executionPhase = 1;
                {
                    startIndex	= 0;

                    // Data1
                    srvcDsptchSerialDataIn[startIndex++] =  trackNo;
                    // Data2
                    srvcDsptchSerialDataIn[startIndex++] =  format;
                }

                // The frame carries total length 10 and payload length 2.
                ret = mCmdPacker.pack(cmdID, srvcDsptchSerialDataIn, startIndex);
                if ((ret == 0) && (mCmdPacker.getPackLen() > 0)){
                    System.arraycopy(mCmdPacker.getPackBuf(), 0, srvcDsptchSerialDataIn, 0, mCmdPacker.getPackLen());

                    // 2. Request
                    executionPhase = 3;
                    ret = mService.serviceDispatch(srvcDsptchSerialDataIn);
                }
                // 3. Unpack Response
                if (ret == 0){
                    executionPhase = 2;
                    ret = mCmdPacker.unpack(srvcDsptchSerialDataIn);
                    if (ret == 0){
                        // No reply data is decoded; the service's return code is the result.
                        ret = mCmdPacker.getReturnCode();
                    }
                }
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                if (executionPhase == 1)
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                else if (executionPhase == 2)
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                else if (executionPhase == 3)
                    ret = d_JAR_ERR_SERVICE_ERROR;
            }
            ret	= this.adjustRtn(ret);
            return ret;
        }

        /**
         * Command 0x1311. Its reply is the only one here whose data carries its own return code.
         */
        static final int d_CMD_EMVEXT_MSR_GET_NONE_FINANCIAL_TRACK = 0x1311;
        private EMVMSRNoneFinancialTracks noneFinancialTracks;

        public final EMVMSRNoneFinancialTracks getNoneFinancialTracksINTERNAL() {
            Log.d(TAG, "\033[093m getNoneFinancialTracksINTERNAL(DP) \033[0m");
            int 			ret				= d_JAR_ERR_FUN_NOT_PERFORM;
            byte[] 			srvcDsptchSerialDataIn 	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
            SrvcDispatchPacker mCmdPacker			= new SrvcDispatchPacker();
            int				executionPhase			= 0;
            int				startIndex				= 0;
            boolean			unpackFlag				= false;
            int				cmdID;

            // The result object is created before anything can fail, so every exit path returns it
            // with retrunCode set.
            noneFinancialTracks = new EMVMSRNoneFinancialTracks();
            cmdID	= d_CMD_EMVEXT_MSR_GET_NONE_FINANCIAL_TRACK; // Command ID
            try{
                // 1. Pack Data
                executionPhase = 1;
                {
                    startIndex	= 0;

                    // Data1
                    noneFinancialTracks.version	= 0x00000001;
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(noneFinancialTracks.version >> 24);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(noneFinancialTracks.version >> 16);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)(noneFinancialTracks.version >> 8);
                    srvcDsptchSerialDataIn[startIndex++] = (byte)noneFinancialTracks.version;
                }

                ret = mCmdPacker.pack(cmdID, srvcDsptchSerialDataIn, startIndex);
                if ((ret == 0) && (mCmdPacker.getPackLen() > 0)){
                    System.arraycopy(mCmdPacker.getPackBuf(), 0, srvcDsptchSerialDataIn, 0, mCmdPacker.getPackLen());

                    // 2. Request
                    executionPhase = 3;
                    ret = mService.serviceDispatch(srvcDsptchSerialDataIn);
                }
                // 3. Unpack Response
                if (ret == 0){
                    executionPhase = 2;
                    ret = mCmdPacker.unpack(srvcDsptchSerialDataIn);
                    if (ret == 0){
                        ret = mCmdPacker.getReturnCode();
                        // Data is decoded whenever present, even when the packer reports an error
                        // code.
                        if (mCmdPacker.getDataLen() > 0){
                            startIndex	= mCmdPacker.getDataIndex();
                            unpackFlag	= true;
                        }
                    }
                }
                if (unpackFlag){
                    // Data1 for version (1 byte) and return code (2 bytes)
                    noneFinancialTracks.version	= 0;
                    noneFinancialTracks.version	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]);
                    // The 2-byte code inside the data replaces the code from the reply header as
                    // the method's result. A data code of 0x6107 comes back as 0x61000007 after
                    // adjustRtn.
                    ret	= 0;
                    ret	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 8;
                    ret	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]) << 0;
                    // Data2
                    noneFinancialTracks.trackStatus	= srvcDsptchSerialDataIn[startIndex++];
                    // Data3
                    noneFinancialTracks.track1DataLen	= 0;
                    // Lengths here are a single unsigned byte, 0 to 255, unlike the 4-byte lengths
                    // of the other replies.
                    noneFinancialTracks.track1DataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]);
                    // Only lengths from 1 to 127 (below 2048/16 = 128) are copied, into an array
                    // one byte longer than the data, so the extra final byte stays 0. A length of
                    // 0, or of 128 and above, copies nothing and does not move startIndex past
                    // those bytes. Example: a length of 37 gives a 38-byte array.
                    if (noneFinancialTracks.track1DataLen >0 && noneFinancialTracks.track1DataLen <d_SERIAL_DATA_BUF_MAX_SIZE/16){
                        noneFinancialTracks.track1Data	= new byte[noneFinancialTracks.track1DataLen + 1];
                        System.arraycopy(srvcDsptchSerialDataIn, startIndex, noneFinancialTracks.track1Data, 0, noneFinancialTracks.track1DataLen);
                        startIndex	= startIndex + noneFinancialTracks.track1DataLen;
                    }
                    // Data4
                    noneFinancialTracks.track2DataLen	= 0;
                    noneFinancialTracks.track2DataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]);
                    if (noneFinancialTracks.track2DataLen >0 && noneFinancialTracks.track2DataLen <d_SERIAL_DATA_BUF_MAX_SIZE/16){
                        noneFinancialTracks.track2Data	= new byte[noneFinancialTracks.track2DataLen + 1];
                        System.arraycopy(srvcDsptchSerialDataIn, startIndex, noneFinancialTracks.track2Data, 0, noneFinancialTracks.track2DataLen);
                        startIndex	= startIndex + noneFinancialTracks.track2DataLen;
                    }
                    // Data5
                    noneFinancialTracks.track3DataLen	= 0;
                    noneFinancialTracks.track3DataLen	+= MSRTool.UnsignedConverter.unsignedByteToInt(srvcDsptchSerialDataIn[startIndex++]);
                    if (noneFinancialTracks.track3DataLen >0 && noneFinancialTracks.track3DataLen <d_SERIAL_DATA_BUF_MAX_SIZE/16){
                        noneFinancialTracks.track3Data	= new byte[noneFinancialTracks.track3DataLen + 1];
                        System.arraycopy(srvcDsptchSerialDataIn, startIndex, noneFinancialTracks.track3Data, 0, noneFinancialTracks.track3DataLen);
                        startIndex	= startIndex + noneFinancialTracks.track3DataLen;
                    }
                }
            }catch (Exception e) {
                Log.d(TAG, e.toString());
                if (executionPhase == 1)
                    ret = d_JAR_ERR_PACK_DATA_ERROR;
                else if (executionPhase == 2)
                    ret = d_JAR_ERR_UNPACK_DATA_ERROR;
                else if (executionPhase == 3)
                    ret = d_JAR_ERR_SERVICE_ERROR;
            }
            // adjustRtn is applied to whichever code came last: the data code, the packer code or
            // a mapped exception.
            noneFinancialTracks.retrunCode	= this.adjustRtn(ret);
            return this.noneFinancialTracks;
        }
    }


    /**
     * Frames a command for serviceDispatch and parses the reply header. Each call uses one
     * instance: pack fills its own 2048-byte buffer and marks it packed, and unpack stores the
     * return code and the data offset and length. The getters return neutral values until the
     * matching step has succeeded.
     */
    private class SrvcDispatchPacker {
        static final String TAG = "EMV_MSRClass";
        static final int version = 1;
        /**
         * The request frame holds the total length minus 4 at index 0, the command ID at 4, the
         * payload length at 8 and the payload from 12.
         */
        private byte[]	inPackBuf	= new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
        /**
         * End index of the packed frame: 12 plus the payload length.
         */
        private int		inPackBufLength;
        /**
         * getPackLen reports 0 until pack succeeds, and callers test that before sending.
         */
        private boolean isPack = false;
        private boolean isUnpack = false;

        /**
         * @brief this function returns the pack command data buffer.<br/>
         * @return the packed command data buffer.
         */
        public byte[] getPackBuf() {
            return inPackBuf;
        }

        /**
         * @brief this function returns the pack command data length.<br/>
         * @return the length of packed command data, or 0 if nothing is packed.
         */
        public int getPackLen() {
            if (isPack) {
                return inPackBufLength;
            } else {
                return 0;
            }
        }

        /**
         * @brief this function packs the command id and input data into the pack buffer.<br/>
         * @param cmdId     Command id
         * @param data      Input data, it can be null if no input data.
         * @param dataLen   Input data length, it can be 0 if no input data.
         * @return 0 for successfully pack, or d_JAR_ERR_SRVC_PACK_DATA_ERROR.
         */
        public int pack(int cmdId, byte[] data, int dataLen) {
            // Writes the command ID, then the payload, and only then the two lengths, because both
            // lengths are derived from where the payload ended.
            try {
                int startIndex;

                //   - Command ID
                startIndex = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
                inPackBuf[startIndex++] = (byte)(cmdId >> 24);
                inPackBuf[startIndex++] = (byte)(cmdId >> 16);
                inPackBuf[startIndex++] = (byte)(cmdId >> 8);
                inPackBuf[startIndex++] = (byte)(cmdId >> 0);
                // Data
                startIndex = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
                // A null array or a non-positive length sends an empty payload. A payload over
                // 2036 bytes overruns the buffer and yields d_JAR_ERR_SRVC_PACK_DATA_ERROR.
                if ((dataLen > 0) && (data != null)){
                    System.arraycopy(data, 0, inPackBuf, startIndex, dataLen);
                    startIndex	+= dataLen;
                }
                inPackBufLength	= startIndex;

                // Data Len
                startIndex = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN;
                // The payload length leaves out the 12-byte header, so a frame ending at 14
                // records 2.
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA) >> 24);
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA) >> 16);
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA) >> 8);
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA) >> 0);

                // Total Len
                startIndex = 0;
                // The total length leaves out only its own 4 bytes, so the same frame records 10.
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN) >> 24);
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN) >> 16);
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN) >> 8);
                inPackBuf[startIndex++] = (byte)((inPackBufLength - d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN) >> 0);

                // isPack is set only after every byte has been written.
                isPack = true;
                return 0;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                return d_JAR_ERR_SRVC_PACK_DATA_ERROR;
            }
        }

        // Unpack data
        // Return Code for Unpack
        private int outReturnCode;
        /**
         * Byte count of the return code, 0 to 4.
         */
        private int outRtnLength;
        /**
         * Index in the reply array where the response data begins, right after the return code.
         */
        private int outDataIndex;
        /**
         * Data byte count after removing the two skipped bytes, the length byte and the return
         * code.
         */
        private int outDataLength;

        /**
         * @brief this function returns the unpacked return code.<br/>
         * @return the unpacked return code, or d_JAR_ERR_SRVC_NO_UNPACK_DATA if nothing is unpacked.
         */
        public int getReturnCode() {
            // Before a successful unpack this reports d_JAR_ERR_SRVC_NO_UNPACK_DATA rather than 0.
            if (isUnpack) {
                return outReturnCode;
            } else {
                return d_JAR_ERR_SRVC_NO_UNPACK_DATA;
            }
        }
        /**
         * @brief this function returns the unpacked return code length.<br/>
         * @return the length of return code.
         */
        public int getReturnCodeLen() {
            if (isUnpack) {
                return outRtnLength;
            } else {
                return 0;
            }
        }
        /**
         * @brief this function returns the unpacked data start index.<br/>
         * @return the start index of unpacked data.
         */
        public int getDataIndex() {
            // 0 before unpack; callers read it only when getDataLen is above 0.
            if (isUnpack) {
                return outDataIndex;
            } else {
                return 0;
            }
        }
        /**
         * @brief this function returns the unpacked data length.<br/>
         * @return the length of unpacked data.
         */
        public int getDataLen() {
            if (isUnpack) {
                return outDataLength;
            } else {
                return 0;
            }
        }

        /**
         * @brief this function unpacks the response in the given buffer.<br/>
         * @param inData     The buffer used to unpack.
         * @return the unpacked return code, or an error code if unpack failed.
         */
        public int unpack(byte[] inData) {
            // Reply layout: the total length at 0 to 3, the data length at 4 to 7, 2 skipped
            // bytes, a return-code length byte, a big-endian return code of that many bytes, then
            // the data. Early returns on bad lengths leave isUnpack false, so the getters keep
            // their neutral values.
            int rtn;
            int startIndex	= 0;
            int outTotalLen	= 0;
            int outRtnCode	= d_JAR_ERR_UNPACK_DATA_ERROR; // Unpack Failed
            int outRtnLength= 0;
            int outDataLen	= 0;

            try {
                // Total Len for Response
                startIndex = 0;
                outTotalLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 24);
                outTotalLen += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 16);
                outTotalLen += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 8);
                outTotalLen += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 0);
                // A zero total is treated as no reply at all.
                if (outTotalLen == 0) {
                    return d_JAR_ERR_RSP_DATA_MISSING;
                }

                // Cmd Data Len for Response
                outDataLen  = (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 24);
                outDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 16);
                outDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 8);
                outDataLen += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 0);
                // The total must equal the data length plus the 4 bytes of the data-length field,
                // for example total 14 with data length 10.
                if ((outDataLen + 4) != outTotalLen) {
                    return d_JAR_ERR_RSP_DATA_LEN_ERROR;
                }
                // At least 3 bytes are needed to cover the 2 skipped bytes and the length byte.
                if (outDataLen < 3) {
                    return d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
                }

                // Skip the 2-byte command ID
                startIndex += 2;
                // Return Code Len for Response
                outRtnLength = inData[startIndex++];
                // Return Code for Response
                outRtnCode = -1; // unsuccessful response
                // The length byte is read as signed, so a value above 127 turns negative and falls
                // to the format error, like any length over 4. A length of 0 yields code 0.
                if (outRtnLength == 0) {
                    outRtnCode = 0;
                } else if (outRtnLength == 1) {
                    // A one-byte code is taken as signed, so FF gives -1, while the longer forms
                    // are built from unsigned bytes.
                    outRtnCode  = inData[startIndex++];
                } else if (outRtnLength == 2) {
                    outRtnCode  = (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 8);
                    outRtnCode += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 0);
                } else if (outRtnLength == 3) {
                    outRtnCode  = (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 16);
                    outRtnCode += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 8);
                    outRtnCode += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 0);
                } else if (outRtnLength == 4) {
                    outRtnCode  = (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 24);
                    outRtnCode += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 16);
                    outRtnCode += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 8);
                    outRtnCode += (MSRTool.UnsignedConverter.unsignedByteToInt(inData[startIndex++]) << 0);
                } else {
                    return d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
                }

                // Data for Response: excludes command ID, return code length and return code
                if (outDataLen > (outRtnLength + 3)) {
                    // Example: data length 10 with a 2-byte code leaves 10 - 5 = 5 data bytes,
                    // starting at index 13 (8 + 2 + 1 + 2).
                    outDataLen = outDataLen - (outRtnLength + 3);
                } else {
                    outDataLen = 0;
                }

                // Results are stored only after all checks pass, together with isUnpack.
                outReturnCode	= outRtnCode;
                this.outRtnLength	= outRtnLength;
                outDataIndex	= startIndex;
                outDataLength	= outDataLen;

                isUnpack = true;
                // Returns the service's code, so 0 from unpack means both a well-formed reply and
                // a successful service result. Callers then read getReturnCode, which holds the
                // same value.
                rtn = outRtnCode;
            } catch (Exception e) {
                // Any exception, such as a null array or an index past its end, gives
                // d_JAR_ERR_SRVC_UNPACK_DATA_ERROR. That code differs from
                // d_JAR_ERR_UNPACK_DATA_ERROR, which the calling methods use when they catch an
                // exception themselves.
                rtn = d_JAR_ERR_SRVC_UNPACK_DATA_ERROR;
            }
            return rtn;
        }
    }

}

package CTOS;

import CTOS.emv.CAPublicKey;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVOnlinePinData;
import CTOS.emv.EMVVirtualPINPara;
import CTOS.emv.TlvData;
import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVCallback;
import android.binder.aidl.IEMVCallbackService;
import android.util.Log;
import java.io.InputStream;
import java.security.MessageDigest;

public class CtEMV
{
    public interface IEventCVMPINBlockedAction extends IEMVSpecialEvent
    {
        byte eventCVMPINBlockedAction();
    }

    public interface IEventTermDataGet extends IEMVSpecialEvent
    {
        int eventTermDataGet(TlvData tlvData);
    }

    public interface IEventCAPKGet extends IEMVSpecialEvent
    {
        boolean eventCapkGet(byte[] rid, CAPublicKey capk);
    }

    public interface IEventFinalSelectionConfirm extends IEMVSpecialEvent
    {
        int eventFinalSelectionConfirm(byte[] aid, byte aidLen, byte[] label, int labelLen, EMVByteBufData outData);
    }

    public interface IEventCapkRevocationCheck extends IEMVSpecialEvent
    {
        boolean eventCapkRevocationCheck(byte[] rid, short keyIndex, byte[] serialNumber);
    }

    public interface IEventExceptionFileCheck extends IEMVSpecialEvent
    {
        boolean eventExceptionFileCheck(byte[] pan, byte panSeq);
    }

    public interface IEventTotalAmountGet extends IEMVSpecialEvent
    {
        EMVByteBufData eventTotalAmountGet(byte[] pan, byte panLen);
    }

    public interface IEventPINPadInfo extends IEMVSpecialEvent
    {
        int eventPINPadInfo(int pinType, int remainingCounter);
    }

    public interface IEventCancelPINConfirm extends IEMVSpecialEvent
    {
        byte eventCancelPINConfirm(byte pinType);
    }

    public interface IEventAppListEx extends IEMVSpecialEvent
    {
        int eventAppListEx(EMVAppListExData appListExData);
    }

    public interface IEventForcedAcceptance extends IEMVSpecialEvent
    {
        byte eventForcedAcceptance();
    }

    public interface IEventPINBypass extends IEMVSpecialEvent
    {
        byte eventPINBypass();
    }

    public interface IEventDebugMsg extends IEMVSpecialEvent
    {
        int eventDebugMsg(byte[] msg, int msgLen);
    }

    public interface IEventOfflinePINVerifyResult extends IEMVSpecialEvent
    {
        int eventOfflinePINVerifyResult(int result);
    }

    public interface IEventPINOtherKeys extends IEMVSpecialEvent
    {
        int eventPINOtherKeys(short keyCode, int digitCount);
    }

    public interface IEventOfflinePinBlockGet extends IEMVSpecialEvent
    {
        int eventOfflinePinBlockGet();
    }

    public interface IEventOnlinePinBlockGet extends IEMVSpecialEvent
    {
        int eventOnlinePinBlockGet(EMVOnlinePinData onlinePinData);
    }

    public interface IEventTxnForcedOnline extends IEMVSpecialEvent
    {
        byte eventTxnForcedOnline();
    }

    public interface IEventFirstGenACTermDecision extends IEMVSpecialEvent
    {
        byte eventFirstGenACTermDecision(byte decision);
    }

    public interface IEventGetPINDone extends IEMVSpecialEvent
    {
        int eventGetPINDone();
    }

    public interface IEventShowVirtualPINEx extends IEMVSpecialEvent
    {
        int[][] eventShowVirtualPINEx();
    }

    public interface IEventShowVirtualPIN extends IEMVSpecialEvent
    {
        EMVVirtualPINPara eventShowVirtualPIN();
    }

    public interface IEventOutputCardApdu extends IEMVSpecialEvent
    {
        void eventOutputCardApdu(byte[] comm_data_format, int comm_data_length, byte[] actual_comm_data_format, int actual_comm_data_length);
    }

    private class EMVClass
    {
        private IEMVAPI mService = null;
        private IEMVCallbackService mCBService = null;
        EMVEvent emvEvent;

        class internalCallback extends IEMVCallback.Stub
		{
			
			/**
			 * Handles a request that arrives in one shared buffer and writes the reply into that
			 * same buffer. Request layout is a 4-byte big-endian length, two skipped bytes, then a
			 * 4-byte position and a 4-byte size. The reply always carries status 0xF0F0 and a data
			 * part of zeros.
			 */
			@Override
			public int eventEMVCB_Fun_019(byte[] in) {
				EMVTool.Debugger.addStr("EMVClass","eventEMVCB_Fun_019 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try
				{
					// Never filled, so the data copied into the reply is at most 64 zero bytes.
					byte[] outData = new byte[64];
					int ret = 0;
					int inLen = 0;
					int i = 0;
					
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					
					// The logged span is the length field's value plus its own 4 header bytes.
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_019 In", in, inLen+4);
					// Skipping bytes 4 and 5 puts position at bytes 6 to 9 and size at 10 to 13; a
					// buffer shorter than 14 bytes throws here and the method returns 0.
					i += 2;
					long position = 0;
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					long size = 0;
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);

					ret = 0xF0F0;
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_019, Rtn", ret);

					// The reply overwrites the request from byte 4 on, so position and size have
					// to be read before this point.
					i = 4;
					in[i++] = (byte) (ret >> 8);
					in[i++] = (byte) (ret >> 0);
					in[i++] = (byte) (outData[0] >> 8);
					in[i++] = (byte) (outData[1] >> 0);

					// output length is taken from the two bytes that follow in the buffer
					int outLen = 0;
					// Only bytes 4 to 7 have been overwritten so far, so bytes 8 and 9 still hold
					// the low half of the position field.
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					// Clamped to the 64-byte source and to the room left in the buffer. Example: a
					// value of 100 in a 200-byte buffer copies 64 bytes, ending at 74.
					outLen = Math.min(outLen, Math.min(outData.length, in.length - i));

					System.arraycopy(outData, 0, in, i, outLen);
					i += outLen;

					// The header counts only what follows it: ending at 74 gives a header of 70,
					// while the whole 74 bytes are logged.
					int total = i;
					i -= 4;
					in[0] = (byte) (i >> 24);
					in[1] = (byte) (i >> 16);
					in[2] = (byte) (i >> 8);
					in[3] = (byte) (i >> 0);

					EMVTool.Debugger.addHex("EMVClass","internalCB eventEMVCB_Fun_019 Out",in,total);
				return ret;

				}catch(Exception e)
				{
					// After an exception the buffer may be partly rewritten, and the caller gets 0
					// instead of 0xF0F0.
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}
				 return 0;
			}
		

			/**
			 * Same request layout and reply as eventEMVCB_Fun_019; the two bodies have to change
			 * together.
			 */
			@Override
			public int eventEMVCB_Fun_020(byte[] in) {
				EMVTool.Debugger.addStr("EMVClass","eventEMVCB_Fun_020 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try
				{
					byte[] outData = new byte[64];
					int ret = 0;
					int inLen = 0;
					int i = 0;
					
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					inLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_020 In", in, inLen+4);
					i += 2;
					long position = 0;
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					position += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					long size = 0;
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 24);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 16);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					size += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);

					ret = 0xF0F0;
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_020, Rtn", ret);

					i = 4;
					in[i++] = (byte) (ret >> 8);
					in[i++] = (byte) (ret >> 0);
					in[i++] = (byte) (outData[0] >> 8);
					in[i++] = (byte) (outData[1] >> 0);

					// output length is taken from the two bytes that follow in the buffer
					int outLen = 0;
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 8);
					outLen += ((EMVTool.UnsignedConverter.unsignedByteToInt(in[i++])) << 0);
					outLen = Math.min(outLen, Math.min(outData.length, in.length - i));

					System.arraycopy(outData, 0, in, i, outLen);
					i += outLen;

					int total = i;
					i -= 4;
					in[0] = (byte) (i >> 24);
					in[1] = (byte) (i >> 16);
					in[2] = (byte) (i >> 8);
					in[3] = (byte) (i >> 0);

					EMVTool.Debugger.addHex("EMVClass","internalCB eventEMVCB_Fun_020 Out",in,total);
				return ret;

				}catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}
				 return 0;
			}
		}
		
		
        /**
         * One instance for the life of EMVClass, registered again on every initialize and
         * initializeV2 call.
         */
        private internalCallback internalCB = new internalCallback();
        
        private IEventOutputCardApdu internalEventOutputCardApdu;

        private IEventShowVirtualPIN internalEventShowVirtualPIN = null;

        private IEventGetPINDone internalEventGetPINDone = null;

        private IEventFirstGenACTermDecision internalEventFirstGenACTermDecision = null;

        private IEventTxnForcedOnline internalEventTxnForcedOnline = null;

        private IEventShowVirtualPINEx internalEventShowVirtualPINEx = null;

        private IEventOnlinePinBlockGet internalEventOnlinePinBlockGet = null;

        private IEventOfflinePinBlockGet internalEventOfflinePinBlockGet = null;

        private IEventPINOtherKeys internalEventPINOtherKeys = null;

        private IEventOfflinePINVerifyResult internalEventOfflinePINVerifyResult = null;

        private IEventDebugMsg internalEventDebugMsg = null;

        private IEventPINBypass internalEventPINBypass = null;

        private IEventAppListEx internalEventAppListEx = null;

        private IEventForcedAcceptance internalEventForcedAcceptance = null;

        private IEventCancelPINConfirm internalEventCancelPINConfirm = null;

        private IEventPINPadInfo internalEventPINPadInfo = null;

        private IEventTotalAmountGet internalEventTotalAmountGet = null;

        private IEventExceptionFileCheck internalEventExceptionFileCheck = null;

        private IEventCapkRevocationCheck internalEventCapkRevocationCheck = null;

        private IEventFinalSelectionConfirm internalEventFinalSelectionConfirm = null;

        private IEventCAPKGet internalEventCAPKGet = null;

        private IEventTermDataGet internalEventTermDataGet = null;

        private IEventCVMPINBlockedAction internalEventCVMPINBlockedAction = null;

        private int pinSound = 0;
        private int pinDigitCount = 0;
        private byte pinPadRandom = 1;
        private byte pinPadMoving = 0;
        private int pinPadStyle = 2;
        private byte pinCancelConfirmAction = 0;
        private int acqCandidateNum = 0;

        private String mRtnString = null;
        private byte bTagMode = 0;

        static final int d_NO_ACTION_FOR_SCREEN_BROADCAST = 0;

        static final int d_CANCEL_PIN_WHEN_SCREEN_OFF_OR_LONG_PRESS_POWER_KEY = 1;

        // Binds the services if needed, registers the callback and starts the initialization flow.
        public final short initialize(EMVEvent emvEvent)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "initialize");
            byte[] outData = new byte[2048];
            int ret = -1;
            int iRet = -1;

            // Binding happens only on first use. If a service is still null afterwards, the calls
            // below throw, the exception is only logged and initialize returns -1.
            if (mCBService == null) {
                Log.d("EMVClass", "EMV mCBService is null");
                getCallbackService(1);
            }

            if (mService == null) {
                Log.d("EMVClass", "EMV mService is null");
                getAPIService(1);
            }

            // A failure to register is logged and initialization still goes on.
            try {
                mCBService.setCallback(internalCB);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            Log.d("EMVClass", "setCallback");
            try {
                int i = 0;
                // Bytes 0 to 3 are kept for the length header, written once the body is complete.
                i = 4;
                // A 4-byte big-endian field whose top three bytes are always zero, so only the low
                // 8 bits of emvEvent.version are sent.
                outData[i++] = (byte) (0 >> 24);
                outData[i++] = (byte) (0 >> 16);
                outData[i++] = (byte) (0 >> 8);
                outData[i++] = (byte) emvEvent.version;
                // Count of event entries that follow; it has to match the seven 0xF1 triplets
                // below.
                outData[i++] = 0x07;
                // event entries: 0xF1, event id, enabled
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x04;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x06;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x09;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x10;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x19;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1E;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1F;
                outData[i++] = 0x01;

                // Closing zero byte; it is counted in the length.
                outData[i++] = 0;

                // The length excludes the header itself: 4 + 1 + 7*3 + 1 = 27, so the header holds
                // 27.
                i -= 4;
                outData[0] = (byte) (i >> 24);
                outData[1] = (byte) (i >> 16);
                outData[2] = (byte) (i >> 8);
                outData[3] = (byte) (i >> 0);

                // The service writes its reply into outData; ret is the call's own return value.
                ret = mService.initialize(outData);

                i = 0;
                iRet = 0;
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 24);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 16);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 8);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 0);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }

            // Stored even when the service call failed.
            this.emvEvent = emvEvent;
            // Narrowed to short, so only the low 16 bits of the service result reach the caller;
            // -1 means the call never completed.
            return (short)ret;

        }

        // Same as initialize, with a trailing tag mode byte.
        public final short initializeV2(EMVEvent emvEvent, byte bTagMode)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "initializeV2");
            byte[] outData = new byte[2048];
            int ret = -1;
            int iRet = -1;

            if (mCBService == null) {
                Log.d("EMVClass", "EMV mCBService is null");
                getCallbackService(1);
            }

            if (mService == null) {
                Log.d("EMVClass", "EMV mService is null");
                getAPIService(1);
            }

            try {
                mCBService.setCallback(internalCB);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            Log.d("EMVClass", "setCallback");
            try {
                int i = 0;
                i = 4;
                outData[i++] = (byte) (0 >> 24);
                outData[i++] = (byte) (0 >> 16);
                outData[i++] = (byte) (0 >> 8);
                outData[i++] = (byte) emvEvent.version;
                // Count of event entries; it has to match the seven 0xF1 triplets below.
                outData[i++] = 0x07;
                // event entries: 0xF1, event id, enabled
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x04;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x06;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x09;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x10;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x19;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1E;
                outData[i++] = 0x01;
                outData[i++] = (byte) 0xF1;
                outData[i++] = 0x1F;
                outData[i++] = 0x01;

                outData[i++] = 0;

                // TLV tag support
                outData[i++] = bTagMode;

                // With the tag mode byte the body is 28 bytes, one more than in initialize.
                i -= 4;
                outData[0] = (byte) (i >> 24);
                outData[1] = (byte) (i >> 16);
                outData[2] = (byte) (i >> 8);
                outData[3] = (byte) (i >> 0);

                ret = mService.initializeV2(outData);

                i = 0;
                iRet = 0;
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 24);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 16);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 8);
                iRet += ((EMVTool.UnsignedConverter.unsignedByteToInt(outData[i++])) << 0);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }

            this.emvEvent = emvEvent;

            // Only set here, so a later initialize call leaves the previous mode in place.
            this.bTagMode = bTagMode;

            // As in initialize, only the low 16 bits reach the caller.
            return (short)ret;

        }

        /**
         * Sends a configuration stream to the service in blocks of up to 1500 bytes, then a last
         * block holding the SHA-1 of the data. Returns 0x0E010002 for a null stream or a failure
         * before any block got result 0, 0x0E010003 for a failure after that, otherwise the result
         * of the last block.
         */
        public final int setConfigurationFileINTERNAL(String fileName, InputStream in, boolean bForce) {
            EMVTool.Debugger.c_addStr("EMVClass", "setConfigurationFile(DP)");
            byte[] outData = new byte[2048];
            int inData = 0;
            // Returned unchanged for an empty stream, since the first read ends the loop before
            // anything is dispatched.
            int iRet = 0x0E010001;
            int stage = 0;
            int sendcounter = 0;
            int totalNumRead = 0;
            int numRead = 0;
            byte[] buf = new byte[1500];
            boolean eof = false;

            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int duration = 0x101D;

            byte[] sha1sum = null;

            try {
                // stage is never set back to 1, so once one block has got result 0, any later
                // exception reports 0x0E010003, even one raised while reading.
                stage = 1;
                int i = 0;
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.reset();

                if (in == null)
                    return 0x0E010002;

                // the file is sent in chunks, followed by a final block holding its SHA-1
                while (!eof) {
                    numRead = in.read(buf);
                    if (numRead > -1) {
                        eof = false;
                    } else {
                        // End of stream only counts after at least one block was sent; otherwise
                        // the loop breaks with nothing sent.
                        if ((numRead == -1) && (sendcounter > 0)) {
                            eof = true;
                        } else {
                            break;
                        }
                    }
                    i = 0;
                    Log.d("EMVClass", "sendcounter : "+String.format("%d", sendcounter));
                    // Block flag: 3 or 0 for the first block depending on bForce, 1 for middle
                    // blocks, 2 for the hash block. A stream that fits in one read goes out as a
                    // first block followed by the hash block.
                    if (sendcounter == 0)
                    {
                        if (!bForce)
                            outData[i++] = 3;
                        else
                            outData[i++] = 0;
                    } else {
                        if (eof)
                            outData[i++] = 2;
                        else
                            outData[i++] = 1;

                    }

                    if ((fileName != null) && (fileName.length() > 0)) {
                        // The length byte counts the terminating zero, so the name has to stay
                        // under 255 characters; with no name a single zero byte is sent.
                        outData[i++] = (byte) (fileName.length() + 1);
                        System.arraycopy(fileName.getBytes(), 0, outData, i, fileName
                                .length());
                        i += fileName.length();

                        outData[i++] = 0;
                    } else {
                        outData[i++] = 0;

                    }

                    if (!eof) {
                        Log.d("EMVClass", "numRead : "+String.format("%d", numRead));

                        // The digest covers only the file data, never the name or the block
                        // headers.
                        md.update(buf, 0, numRead);
                    } else {
                        // After end of stream the first 20 bytes of buf are replaced by the digest
                        // and numRead becomes 20, so the last block carries 20 bytes of data.
                        sha1sum = md.digest();
                        numRead = 20;
                        System.arraycopy(sha1sum, 0, buf, 0, numRead);
                        Log.d("EMVClass", "Hash(sha1) "+EMVTool.Converter.byteArray2HexString(sha1sum, 20));
                    }
                    outData[i++] = (byte) (numRead >> 24);
                    outData[i++] = (byte) (numRead >> 16);
                    outData[i++] = (byte) (numRead >> 8);
                    outData[i++] = (byte) (numRead >> 0);
                    System.arraycopy(buf, 0, outData, i, numRead);
                    i+=numRead;

                    // Block size is 1 flag byte + name field + 4 length bytes + data, e.g. 1 + 9 +
                    // 4 + 1500 = 1514 for an 8-character name.
                    iRet = packer.pack(duration, outData, i);
                    // The packed buffer replaces outData, and the service writes its reply back
                    // into the same array.
                    if ((iRet == 0) && (packer.getPackLen() > 0)) {
                        System.arraycopy(packer.getPackBuf(), 0, outData, 0, packer
                                .getPackLen());

                        iRet = mService.serviceDispatch(outData);
                    }

                    // iRet is not checked before the next read, so a non-zero result on a middle
                    // block does not stop the loop; only the last block's result is returned.
                    if (iRet == 0) {
                        stage = 2;
                        iRet = packer.unpack(iRet, outData);
                        if (iRet == 0) {
                            iRet = packer.getReturnCode();
                            if (packer.getDataLen() > 0) {
                                inData = packer.getDataIndex();
                            }
                        }
                    }
                    // The hash block adds 20, so totalNumRead ends at the file size plus 20.
                    totalNumRead += numRead;
                    sendcounter++;
                    Log.d("EMVClass", "totalNumRead : "+String.format("%d", totalNumRead));

            Log.d("EMVClass", "intRtn : "+String.format("%04X", iRet));

                }
                // Reached only when the loop ends without an exception.
                in.close();

            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (stage == 1)
                    iRet = 0x0E010002;
                else if (stage == 2)
                    iRet = 0x0E010003;

            }
            Log.d("EMVClass", "setConfiguration OUT");
            return iRet;
        }

    }

}

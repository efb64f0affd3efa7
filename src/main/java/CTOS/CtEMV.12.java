package CTOS;

import CTOS.emv.CAPublicKey;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVOnlinePinData;
import CTOS.emv.EMVVirtualPINPara;
import CTOS.emv.TlvData;
import android.binder.aidl.IEMVAPI;
import android.util.Log;

public class CtEMV {
	/**
	 * Marker type accepted by specialEventRegister. Only the subtypes it switches on are stored.
	 */
	public interface IEMVSpecialEvent {}

	/**
	 * Holds the service connection and at most one handler per special event type. Every service
	 * call here returns an int or short status rather than throwing.
	 */
	private class EMVClass {
		private IEMVAPI mService     = null;

		private IEventOutputCardApdu	internalEventOutputCardApdu			;
		private IEventShowVirtualPIN	internalEventShowVirtualPIN			= null;
		private IEventGetPINDone		internalEventGetPINDone				= null;
		private IEventFirstGenACTermDecision	internalEventFirstGenACTermDecision	= null;
		private IEventTxnForcedOnline    internalEventTxnForcedOnline		= null;
		private IEventShowVirtualPINEx    internalEventShowVirtualPINEx		= null;
		private IEventOnlinePinBlockGet    internalEventOnlinePinBlockGet		= null;
		private IEventOfflinePinBlockGet    internalEventOfflinePinBlockGet	= null;
		private IEventPINOtherKeys    	   internalEventPINOtherKeys           = null;
		private IEventOfflinePINVerifyResult internalEventOfflinePINVerifyResult = null;
		private IEventDebugMsg    		internalEventDebugMsg 				= null;
		private IEventPINBypass    		internalEventPINBypass				= null;
		private IEventAppListEx    		internalEventAppListEx				= null;
		private IEventForcedAcceptance  internalEventForcedAcceptance		= null;
		private IEventCancelPINConfirm  internalEventCancelPINConfirm       = null;
		private IEventPINPadInfo internalEventPINPadInfo                     = null;
		private IEventTotalAmountGet internalEventTotalAmountGet             = null;
		private IEventExceptionFileCheck internalEventExceptionFileCheck     = null;
		private IEventCapkRevocationCheck internalEventCapkRevocationCheck	 = null;
		private IEventFinalSelectionConfirm internalEventFinalSelectionConfirm = null;
		private IEventCAPKGet internalEventCAPKGet                           = null;
		private IEventTermDataGet internalEventTermDataGet                   = null;
		private IEventCVMPINBlockedAction internalEventCVMPINBlockedAction   = null;
		/**
		 * Sends one TLV to service 4100 as tag (4 bytes big-endian), length (2 bytes big-endian),
		 * then the value. Example: tag 0x9F02 with len 6 gives 00 00 9F 02 00 06 and six value
		 * bytes, 12 bytes in all.
		 */
		public final  int txnDataSetINTERNAL(TlvData tlvData)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnDataSet IN(DP)");

			// Header plus value must fit in 2048 bytes. A longer value makes arraycopy throw, and
			// the method returns 0x0E010002.
			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = 0x0E010001    ;
			int   					   reqSrvcId	 = 4100; 		// service id of the TLV data set request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;
				int reqDataIdx  = 0; 	// Parameters request data index

				// Fill Parameters request
				// 1, tag
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 24);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 16);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 8);
				pack[reqDataIdx++] = (byte) (tlvData.tag);
				// 2, len
				pack[reqDataIdx++] = (byte) (tlvData.len >> 8);
				// Only the low 16 bits of len go on the wire, but arraycopy still copies len
				// bytes.
				pack[reqDataIdx++] = (byte) (tlvData.len);
				// 3, value
				System.arraycopy(tlvData.value, 0, pack, reqDataIdx, tlvData.len);
				reqDataIdx += tlvData.len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				// A nonzero result from pack skips the dispatch and is returned as the result.
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					// The packed request replaces the raw parameters at the start of pack. A
					// packed form longer than 2048 bytes throws here, still in step 1.
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					// unpack reads the service response back out of the same pack buffer.
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						// On success the service's own return code is the result, not ret.
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				// A null tlvData or a null mService also lands here. Step 1 covers building and
				// dispatch (0x0E010002); step 2 covers unpacking (0x0E010003).
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = 0x0E010002;
				else if(step == 2)
					result = 0x0E010003;
			}

			return result;
		}

		/**
		 * Same layout and error codes as txnDataSetINTERNAL. Only the service id (4163) differs.
		 */
		public final  int txnDataSetV2INTERNAL(TlvData tlvData)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnDataSetV2 IN(DP)");

			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = 0x0E010001    ;
			int   					   reqSrvcId	 = 4163; 		// service id of the TLV data set (V2) request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;
				int reqDataIdx  = 0; 	// Parameters request data index
				// Fill Parameters request
				// 1, tag
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 24);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 16);
				pack[reqDataIdx++] = (byte) (tlvData.tag >> 8);
				pack[reqDataIdx++] = (byte) (tlvData.tag);
				// 2, len
				pack[reqDataIdx++] = (byte) (tlvData.len >> 8);
				pack[reqDataIdx++] = (byte) (tlvData.len);
				// 3, value
				System.arraycopy(tlvData.value, 0, pack, reqDataIdx, tlvData.len);
				reqDataIdx += tlvData.len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = 0x0E010002;
				else if(step == 2)
					result = 0x0E010003;
			}

			return result;
		}

		/**
		 * Sends already-encoded bytes to service 4109 as a 2-byte big-endian length and then the
		 * bytes. Example: len 300 gives header 01 2C. The caller's buffer must hold at least len
		 * bytes, or arraycopy throws and 0x0E010002 is returned.
		 */
		public final  int txnDataSetExINTERNAL(byte[] txnDataSet, int len)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnDataSetEx IN(DP)");

			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = 0x0E010001    ;
			int   					   reqSrvcId	 = 4109; 		// service id of the raw data set request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;

				int reqDataIdx = 0; 	// Parameters request data index

				// Fill Parameters request
				// 1, len
				pack[reqDataIdx++] = (byte) (len >> 8);
				pack[reqDataIdx++] = (byte) (len);
				// 2, value
				System.arraycopy(txnDataSet, 0, pack, reqDataIdx, len);
				reqDataIdx += len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = 0x0E010002;
				else if(step == 2)
					result = 0x0E010003;
			}

			return result;
		}

		/**
		 * Same framing and error codes as txnDataSetExINTERNAL, but sent to service 4105.
		 */
		public final  int txnPreDataSetINTERNAL(byte[] txnPreDataSet, int len)
		{
			EMVTool.Debugger.addStr("EMVClass", "txnPreDataSet IN(DP)");

			byte[]                     pack          = new byte[2048];
			int                        packLen       = 65535         ;
			int                        step          = 0             ;
			int                        ret           = 0             ;
			int                        result        = 0x0E010001    ;
			int   					   reqSrvcId	 = 4105; 		// service id of the pre-data set request
			SrvcDispatchPacker         srvcDispObj   = new SrvcDispatchPacker();

			try {
				step = 1;

				int reqDataIdx = 0; 	// Parameters request data index

				// Fill Parameters request
				// 1, len
				pack[reqDataIdx++] = (byte) (len >> 8);
				pack[reqDataIdx++] = (byte) (len);
				// 2, value
				System.arraycopy(txnPreDataSet, 0, pack, reqDataIdx, len);
				reqDataIdx += len;

				// -----------------------------------------------------------------
				// Pack the service dispatch struct.
				// -----------------------------------------------------------------
				packLen = reqDataIdx;
				ret = srvcDispObj.pack(reqSrvcId, pack, packLen);

				if(ret == 0 && srvcDispObj.getPackLen() > 0) {
					System.arraycopy(srvcDispObj.getPackBuf(), 0, pack, 0, srvcDispObj.getPackLen());
					ret = mService.serviceDispatch(pack);
				}

				// -----------------------------------------------------------------
				// unPack the service dispatch struct.
				// -----------------------------------------------------------------
				if(ret == 0) {
					step = 2;
					ret  = srvcDispObj.unpack(ret, pack);

					if(ret == 0) {
						result = srvcDispObj.getReturnCode();
						if(srvcDispObj.getDataLen() > 0) {
							srvcDispObj.getDataIndex();
						}
					}
					else {
						result = ret;
					}
				}
				else {
					result = ret;
				}
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
				if(step == 1)
					result = 0x0E010002;
				else if(step == 2)
					result = 0x0E010003;
			}

			return result;
		}

		/**
		 * Direct service calls use a 4-byte big-endian payload length followed by the payload from
		 * offset 4. Here the payload is the single mode byte, so the header is 00 00 00 01.
		 * Returns -1 if the call throws, including when mService is null.
		 */
		public final  short cdaModeSet(byte mode) 
		{
			EMVTool.Debugger.c_addStr("EMVClass", "cdaModeSet");

			byte[]                   	pack          = new byte[2048];
			int                        ret           = -1            ;

			try{			
				//-----------------------------------------------------------------
				//	Fill Parameters request
				//-----------------------------------------------------------------  
				int reqDataIdx  = 0; 	// Parameters request data index

				pack[4 + reqDataIdx++] = mode;

				int tempLen = reqDataIdx;
				pack[0] = (byte) (tempLen >> 24);
				pack[1] = (byte) (tempLen >> 16);
				pack[2] = (byte) (tempLen >> 8);
				pack[3] = (byte) (tempLen >> 0);

				ret = mService.cdaModeSet(pack);

				//-----------------------------------------------------------------
				//	Unpack the return data
				//-----------------------------------------------------------------  
				int outDataLen  = 0;  	// Parameters response data depends on the Main Action			  
				int outDataIdx  = 0;  	// Parameters response data's index depends on the Main Action

				outDataLen  = 0;
				// The service call writes its response into pack. The first four bytes are read
				// back as a big-endian length, and the returned value comes only from ret.
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 24);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 16);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  8);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  0);
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
			}

			return (short) ret;
		}

		/**
		 * Encodes support as one payload byte, 1 or 0, with the same 4-byte length header as
		 * cdaModeSet.
		 */
		public final  short subsequentPINBypassSupport(boolean support)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "subsequentPinBypassSupport");

			byte[]                   	pack          = new byte[2048];
			int                        ret           = -1            ;

			try{
				//-----------------------------------------------------------------
				//	Fill Parameters request
				//-----------------------------------------------------------------  
				int reqDataIdx  = 0; 	// Parameters request data index

				if(support)
					pack[4 + reqDataIdx++] = 1;
				else
					pack[4 + reqDataIdx++] = 0;

				int tempLen = reqDataIdx;
				pack[0] = (byte) (tempLen >> 24);
				pack[1] = (byte) (tempLen >> 16);
				pack[2] = (byte) (tempLen >> 8);
				pack[3] = (byte) (tempLen);

				ret = mService.subsequentPINBypassSupport(pack);

				//-----------------------------------------------------------------
				//	Unpack the return data
				//-----------------------------------------------------------------
				int outDataLen  = 0;  	// Parameters response data depends on the Main Action			  
				int outDataIdx  = 0;  	// Parameters response data's index depends on the Main Action

				outDataLen  = 0;
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 24);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 16);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  8);
				outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) <<  0);
			}
			catch(Exception e) {
				Log.d("EMVClass", e.toString());
			}

			return (short) ret;
		}


		/**
		 * Stores the handler and then tells the service to enable the event. Registering again for
		 * the same id replaces the earlier handler. The handler is stored before the service call,
		 * so it stays stored even if the call fails or returns nonzero. Returns -1 when the id is
		 * unknown, when the handler is of the wrong type, or when Event is null, because
		 * instanceof is false for null; in those cases the service is not called and no handler is
		 * cleared.
		 */
		public final  short specialEventRegister(byte eventID,IEMVSpecialEvent Event) 
		{
			EMVTool.Debugger.c_addStr("EMVClass", "specialEventRegister");
			EMVTool.Debugger.addInt("EMVClass", "eventID", eventID);

			byte[]                   	pack          = new byte[2048];
			int                        ret           = -1            ;
			// Set only by the assignment inside each case's if, so the service call happens only
			// when Event matches the type expected for eventID.
			boolean instance = false;
			
			// Some events are registered at the service under a different id
			switch(eventID)
			{
				// eventID is a signed byte, so ids from 0x80 up appear as negatives here. For
				// example, -64 is 0xC0.
				case 0:		
					if(instance = Event instanceof IEventOutputCardApdu) 
					internalEventOutputCardApdu = (IEventOutputCardApdu)Event;
					break;
										
				case 13:
					if(instance = Event instanceof IEventGetPINDone)
					internalEventGetPINDone = (IEventGetPINDone)Event;
					break;

				case 2:
					if(instance = Event instanceof IEventFirstGenACTermDecision)
					internalEventFirstGenACTermDecision = (IEventFirstGenACTermDecision)Event;
					break;

				case 9:
					if(instance = Event instanceof IEventTxnForcedOnline)
					internalEventTxnForcedOnline = (IEventTxnForcedOnline)Event;
					break;

				case 12:
					if(instance = Event instanceof IEventShowVirtualPIN)
					internalEventShowVirtualPIN = (IEventShowVirtualPIN)Event;
					break;

				case 14:
					// Stored in its own field, but registered at the service under id 12, the same
					// id as IEventShowVirtualPIN.
					if(instance = Event instanceof IEventShowVirtualPINEx){
					internalEventShowVirtualPINEx = (IEventShowVirtualPINEx)Event;
					eventID = 12;}
					break;

				case 16:
					if(instance = Event instanceof IEventOnlinePinBlockGet)
					internalEventOnlinePinBlockGet = (IEventOnlinePinBlockGet)Event;
					break;

				case 17:
					if(instance = Event instanceof IEventOfflinePinBlockGet)
					internalEventOfflinePinBlockGet = (IEventOfflinePinBlockGet)Event;
					break;

				case 35:
					if(instance = Event instanceof IEventPINOtherKeys)
					internalEventPINOtherKeys = (IEventPINOtherKeys)Event;
					// These reassignments change only the id sent to the service, not which field
					// holds the handler. For example, 35 is sent as 68.
					eventID = 68;
					break;

				case -64:
					if(instance = Event instanceof IEventOfflinePINVerifyResult)
					internalEventOfflinePINVerifyResult = (IEventOfflinePINVerifyResult)Event;
					break;

				case -63:
					if(instance = Event instanceof IEventDebugMsg)
						internalEventDebugMsg = (IEventDebugMsg)Event;
					break;

				case -62:
					if(instance = Event instanceof IEventPINBypass)
						internalEventPINBypass = (IEventPINBypass)Event;
					break;

				case 31:
					if(instance = Event instanceof IEventAppListEx)
						internalEventAppListEx = (IEventAppListEx)Event;
					break;

				case 20:
					if(instance = Event instanceof IEventForcedAcceptance)
					internalEventForcedAcceptance = (IEventForcedAcceptance)Event;
					break;

				case -61:
					if(instance = Event instanceof IEventCancelPINConfirm)
						internalEventCancelPINConfirm = (IEventCancelPINConfirm) Event;
					break;

				case -60:
					if(instance = Event instanceof IEventPINPadInfo)
						internalEventPINPadInfo = (IEventPINPadInfo) Event;
					// -60 is sent as 65.
					eventID = 65;
					break;

				case -59:
					if(instance = Event instanceof IEventTotalAmountGet)
						internalEventTotalAmountGet = (IEventTotalAmountGet) Event;
					break;

				case -58:
					if(instance = Event instanceof IEventExceptionFileCheck)
						internalEventExceptionFileCheck = (IEventExceptionFileCheck) Event;
					break;

				case -57:
					if(instance = Event instanceof IEventCapkRevocationCheck)
						internalEventCapkRevocationCheck = (IEventCapkRevocationCheck) Event;
					break;

				case 34:
					if(instance = Event instanceof IEventFinalSelectionConfirm)
						internalEventFinalSelectionConfirm = (IEventFinalSelectionConfirm) Event;
					// 34 is sent as 67.
					eventID = 67;
					break;

				case -55:
					if(instance = Event instanceof IEventCAPKGet)
						internalEventCAPKGet = (IEventCAPKGet) Event;
					break;

				case -54:
					if(instance = Event instanceof IEventTermDataGet)
						internalEventTermDataGet = (IEventTermDataGet) Event;
					// -54 (0xCA) is sent as 70.
					eventID = 70;
					break;

				case 37:
					if(instance = Event instanceof IEventCVMPINBlockedAction)
						internalEventCVMPINBlockedAction = (IEventCVMPINBlockedAction) Event;
					// 37 is sent as 72.
					eventID = 72;
					break;

				default:
					// instance stays false, so nothing is sent and -1 is returned.
					EMVTool.Debugger.addInt("EMVClass", "specialEventRegister, Unknown eventID", eventID);
			}

			Log.d("EMVClass", "Check INSTANCEOF, Result : " + instance);

			if(instance)
			{
				try {
					//-----------------------------------------------------------------
					//	Fill Parameters request
					//-----------------------------------------------------------------
					int reqDataIdx = 0; 	// Parameters request data index

					// Payload is two bytes, the id as the service knows it and then 1 to turn it
					// on, so the header is 00 00 00 02.
					pack[4 + reqDataIdx++] = eventID;
					pack[4 + reqDataIdx++] = 1; // support

					int tempLen = reqDataIdx;
					pack[0] = (byte) (tempLen >> 24);
					pack[1] = (byte) (tempLen >> 16);
					pack[2] = (byte) (tempLen >> 8);
					pack[3] = (byte) (tempLen >> 0);

					ret = mService.specialEventRegister(pack);

					//-----------------------------------------------------------------
					//	Unpack the return data
					//-----------------------------------------------------------------
					int outDataLen = 0;  	// Parameters response data depends on the Main Action
					int outDataIdx = 0;  	// Parameters response data's index depends on the Main Action

					outDataLen  = 0;
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 24);
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 16);
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 8);
					outDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pack[outDataIdx++]) << 0);
				} catch (Exception e) {
					Log.d("EMVClass", e.toString());
				}
			}

			return (short) ret;
		}
	}

	/**
	 * Registered with event id 12.
	 */
	public interface IEventShowVirtualPIN extends IEMVSpecialEvent
	{
		EMVVirtualPINPara eventShowVirtualPIN();
	};

	/**
	 * Registered with event id 14, which reaches the service as 12.
	 */
	public interface IEventShowVirtualPINEx extends IEMVSpecialEvent
	{
		int[][] eventShowVirtualPINEx();
	};

	public interface IEventGetPINDone extends IEMVSpecialEvent
	{
		int eventGetPINDone();
	};

	public interface IEventFirstGenACTermDecision extends IEMVSpecialEvent
	{
		byte eventFirstGenACTermDecision(byte termAction);
	};

	public interface IEventTxnForcedOnline extends IEMVSpecialEvent
	{
		byte eventTxnForcedOnline();
	};

	public interface IEventOnlinePinBlockGet extends IEMVSpecialEvent
	{
		int eventOnlinePinBlockGet(EMVOnlinePinData onlinePinData);
	};

	public interface IEventDebugMsg extends IEMVSpecialEvent
	{
		int eventDebugMsg(byte[] info, int len);
	}

	public interface IEventOfflinePinBlockGet extends IEMVSpecialEvent
	{
		int eventOfflinePinBlockGet();
	};

	/**
	 * Registered with event id 35, which reaches the service as 68.
	 */
	public interface IEventPINOtherKeys extends IEMVSpecialEvent
	{
		public int eventPINOtherKeys(short PinLen,int return_Code);
	}

	public interface IEventOfflinePINVerifyResult extends IEMVSpecialEvent
	{
		public int eventOfflinePINVerifyResult(int result);
	}

	public interface IEventPINBypass extends IEMVSpecialEvent
	{
		byte eventPINBypass();
	};

	public interface IEventAppListEx extends IEMVSpecialEvent
	{
		public int eventAppListEx(EMVAppListExData appListExData);
	}

	public interface IEventForcedAcceptance extends IEMVSpecialEvent
	{
		byte eventForcedAcceptance();
	};

	public interface IEventCancelPINConfirm extends IEMVSpecialEvent
	{
		byte eventCancelPINConfirm(byte len);
	};

	/**
	 * Registered with event id -60, which reaches the service as 65.
	 */
	public interface IEventPINPadInfo extends IEMVSpecialEvent
	{
		public int eventPINPadInfo(int maxLen , int minLen );
	}

	public interface IEventTotalAmountGet extends IEMVSpecialEvent
	{
		public EMVByteBufData eventTotalAmountGet(byte[] macTraName, byte macTraNameLen );
	}

	public interface IEventExceptionFileCheck extends IEMVSpecialEvent
	{
		public boolean eventExceptionFileCheck(byte[] pan, byte panLength);
	}

	public interface IEventCapkRevocationCheck extends IEMVSpecialEvent
	{
		public boolean eventCapkRevocationCheck(byte[] rid, short rid_len, byte[] rev_sn);
	}

	/**
	 * Registered with event id 34, which reaches the service as 67.
	 */
	public interface IEventFinalSelectionConfirm extends IEMVSpecialEvent
	{
		public int eventFinalSelectionConfirm(byte[] aid, byte aidlen, byte[] label, int label_len, EMVByteBufData preferName);
	}

	public interface IEventCAPKGet extends IEMVSpecialEvent
	{
		public boolean eventCapkGet(byte[] rid, CAPublicKey capk);
	}

	/**
	 * Registered with event id -54, which reaches the service as 70.
	 */
	public interface IEventTermDataGet extends IEMVSpecialEvent
	{
		public int eventTermDataGet(TlvData result);
	}

	/**
	 * Registered with event id 37, which reaches the service as 72.
	 */
	public interface IEventCVMPINBlockedAction extends IEMVSpecialEvent
	{
		public byte eventCVMPINBlockedAction();
	}
}

package CTOS;
import CTOS.emv.EMVAppInfo;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVTxnData;

import android.app.Activity;
import android.binder.aidl.IEMVAPI;
import android.binder.aidl.IEMVCallback;
import android.binder.aidl.IEMVCallbackService;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

public class CtEMV {

	// EMV package class define
	private class SrvcDispatchPacker {
		static final String TAG = "EMVClass";

		private byte[] inPackBuf = new byte[2048];
		private int inPackBufLength;
		private boolean isPack = false;

		private int outReturnCode;
		private int outRtnLength;
		private int outDataIndex;
		private int outDataLength;
		private boolean isUnpack = false;

		public byte[] getPackBuf() {
			return inPackBuf;
		}

		public int getPackLen() {
			// Reports 0 until a pack has succeeded.
			if (isPack == true) {
				return (inPackBufLength);
			} else {
				return (0);
			}
		}

		/**
		 * Request layout, all big-endian: bytes 0-3 hold the total length (buffer length minus 4),
		 * 4-7 the command, 8-11 the payload length, and the payload starts at 12. For 10 payload
		 * bytes the buffer holds 22 bytes, the total is 18 and the payload length is 10. More than
		 * 2036 payload bytes overflows the 2048-byte buffer and ends in the pack-fail code.
		 */
		public int pack(int cmd, byte[] data, int dataLen) {
			int length = 0;
			int index = 0;

			try {
				int i = 4;
				inPackBuf[i++] = ((byte) (cmd >> 24));
				inPackBuf[i++] = ((byte) (cmd >> 16));
				inPackBuf[i++] = ((byte) (cmd >> 8));
				inPackBuf[i++] = (byte) (cmd >> 0);

				index = 12;

				if (dataLen > 0 && data != null) {
					System.arraycopy(data, 0, inPackBuf, index, dataLen);
					index += dataLen;
				}

				inPackBufLength = index;
				length += (index - 12);

				// Total Length
				index = inPackBufLength;
				index -= 4;

				i = 0;
				inPackBuf[i++] = ((byte) (index >> 24));
				inPackBuf[i++] = ((byte) (index >> 16));
				inPackBuf[i++] = ((byte) (index >> 8));
				inPackBuf[i++] = ((byte) (index >> 0));

				// Payload Length
				i = 8;
				inPackBuf[i++] = ((byte) (length >> 24));
				inPackBuf[i++] = ((byte) (length >> 16));
				inPackBuf[i++] = ((byte) (length >> 8));
				inPackBuf[i++] = ((byte) (length >> 0));

				isPack = true;
				return (0);

			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			return (0x0E010002); // Pack fail
		}

		public int getReturnCode() {
			if (isUnpack == true)
				return (outReturnCode);
			else
				return (0x0E010003); // Unpack Fail
		}

		public int getReturnCodeLen() {
			if (isUnpack == true)
				return (outRtnLength);
			else
				return (0);
		}

		public int getDataIndex() {
			if (isUnpack == true)
				return (outDataIndex);
			else
				return (0);
		}

		public int getDataLen() {
			if (isUnpack == true)
				return (outDataLength);
			else
				return (0);
		}

		// ---------------
		// Public method
		// ---------------
		public int unpack(int reCode, byte[] OriData) {
			// Reply layout: bytes 0-3 total length, 4-7 payload length, two skipped bytes, one
			// code-length byte, that many return-code bytes, then data. With payload 9 and code
			// length 2, the code sits at 11-12 and 4 data bytes start at 13. A return of 0 only
			// means the frame was read; the service result comes from getReturnCode. An exception,
			// such as from a short array, leaves the previous unpack state in place.
			int i = 0, data = 0;
			int totalLength, payloadLength = 0;
			byte rtnLrc = 0x00;
			int inLength;

			try {
				totalLength = 0;
				data = (int) (OriData[i++] & 0x0FF);
				totalLength += (data << 24);
				data = (int) (OriData[i++] & 0x0FF);
				totalLength += (data << 16);
				data = (int) (OriData[i++] & 0x0FF);
				totalLength += (data << 8);
				data = (int) (OriData[i++] & 0x0FF);
				totalLength += (data << 0);

				// A non-zero incoming code is passed through without parsing
				if (reCode == 0) {
					if (totalLength == 0) {
						reCode = 0x0E010004; // Invalid Total Length
					} else {
						data = (int) (OriData[i++] & 0x0FF);
						payloadLength += (data << 24);
						data = (int) (OriData[i++] & 0x0FF);
						payloadLength += (data << 16);
						data = (int) (OriData[i++] & 0x0FF);
						payloadLength += (data << 8);
						data = (int) (OriData[i++] & 0x0FF);
						payloadLength += (data << 0);

						if ((payloadLength + 4) != totalLength) {
							reCode = 0x0E010005; // payloadlen + 4 != Total Len
						} else if (payloadLength < 3) {
							reCode = 0x0E010006; // Payload Len < 3
						} else {
							// Steps over the two bytes between the payload length and the
							// code-length byte.
							i += 2;
							rtnLrc = OriData[i++];

							// Res Code (length given by rtnLrc)
							reCode = 0;
							if (rtnLrc != 0) {
								// A one-byte code is sign-extended, so 0xFF gives -1; two to four
								// bytes are assembled unsigned.
								if (rtnLrc == 1) {
									reCode = (int) OriData[i++];
								} else if (rtnLrc == 2) {
									reCode = (int) (0x0FF & OriData[i++]);
									reCode <<= 8;
									reCode |= (int) (0x0FF & OriData[i++]);
								} else if (rtnLrc == 3) {
									reCode = (int) (0x0FF & OriData[i++]);
									reCode <<= 8;
									reCode |= (int) (0x0FF & OriData[i++]);
									reCode <<= 8;
									reCode |= (int) (0x0FF & OriData[i++]);
								} else if (rtnLrc == 4) {
									reCode = (int) (0x0FF & OriData[i++]);
									reCode <<= 8;
									reCode |= (int) (0x0FF & OriData[i++]);
									reCode <<= 8;
									reCode |= (int) (0x0FF & OriData[i++]);
									reCode <<= 8;
									reCode |= (int) (0x0FF & OriData[i++]);
								} else {
									// Longer codes are stepped over so the data index still lands
									// after them.
									i += rtnLrc;
									reCode = 0x0E010006; // Invalid return code length
								}
							}
						}
					}
				}

				// When parsing was skipped or stopped early, payloadLength is 0, so no data is
				// reported and the data index is 4.
				if (payloadLength > (int) (rtnLrc + 3))
					inLength = (payloadLength - (int) (rtnLrc + 3));
				else
					inLength = 0;

				outReturnCode = reCode;
				outRtnLength = rtnLrc;
				outDataIndex = i;
				outDataLength = inLength;
				isUnpack = true;
				return (0);

			} catch (Exception e) {
				// fall through to the failure code
			}

			return (0x0E010003); // Unpack Fail
		}
	}

	// EMV call back define
	private class EMVClass {
		private IEMVAPI mService = null;
		private IEMVCallbackService mCBService = null;
		ToneGenerator toneG = null;

		private IEventAppListEx internalEventAppListEx = null;

		// Private value
		static final String TAG = "EMVClass";
		static final String SERVICE_EMV_NAME = "android.binder.emv";
		static final String SERVICE_EMVCALLBACK_NAME_NAME = "android.binder.emvcallback";

		static final byte d_TYPE_MASK_CHAR = 0x00;
		static final byte d_TYPE_MASK_PAN_1_TO_6 = 0x01;
		static final byte d_TYPE_MASK_PAN_13_TO_16 = 0x02;
		static final byte d_TYPE_MASK_EXP = 0x03;
		static final byte d_TYPE_MASK_SC = 0x04;

		// EMV Callback
		private static final byte d_EMV_EVENTID_CB_FUN_001  = 0x41;
		private static final byte d_EMV_EVENTID_CB_FUN_002  = 0x42;
		private static final byte d_EMV_EVENTID_CB_FUN_003  = 0x43;
		private static final byte d_EMV_EVENTID_CB_FUN_004  = 0x44;
		private static final byte d_EMV_EVENTID_CB_FUN_005  = 0x45;
		private static final byte d_EMV_EVENTID_CB_FUN_006  = 0x46;
		private static final byte d_EMV_EVENTID_CB_FUN_007  = 0x47;
		private static final byte d_EMV_EVENTID_CB_FUN_008  = 0x48;
		private static final byte d_EMV_EVENTID_CB_FUN_009  = 0x49;
		private static final byte d_EMV_EVENTID_CB_FUN_010  = 0x4A;
		private static final byte d_EMV_EVENTID_CB_FUN_011  = 0x4B;
		private static final byte d_EMV_EVENTID_CB_FUN_012  = 0x4C;
		private static final byte d_EMV_EVENTID_CB_FUN_013  = 0x4D;
		private static final byte d_EMV_EVENTID_CB_FUN_014  = 0x4E;
		private static final byte d_EMV_EVENTID_CB_FUN_015  = 0x4F;
		private static final byte d_EMV_EVENTID_CB_FUN_016  = 0x50;
		private static final byte d_EMV_EVENTID_CB_FUN_017  = 0x51;
		private static final byte d_EMV_EVENTID_CB_FUN_018  = 0x52;
		private static final byte d_EMV_EVENTID_CB_FUN_019  = 0x53;
		private static final byte d_EMV_EVENTID_CB_FUN_020  = 0x54;

		// EMV Service Define
		static final int d_CMD_EMV_DATA_GET_EX = 0x1001;
		static final int d_CMD_EMV_SET_SECURE_DATA_MASK = 0x1002;
		static final int d_CMD_EMV_SECURE_DATA_ENCRYPT_INFO_SET = 0x1003;
		static final int d_CMD_EMV_TXN_DATA_SET = 0x1004;
		static final int d_CMD_EMV_TXN_PRE_DATA_SET = 0x1009;
		static final int d_CMD_EMV_PARTIAL_TRANSACTION_SET = 0x100A;
		static final int d_CMD_EMV_PARTIAL_TRANSACTION_GET = 0x100B;
		static final int d_CMD_EMV_GET_LAST_ERROR = 0x100C;
		static final int d_CMD_EMV_TXN_DATA_SET_EX = 0x100D;
		static final int d_CMD_EMV_NULL_PIN_ENABLE = 0x100E;
		static final int d_CMD_EMV_NULL_PIN_DISABLE = 0x100F;
		static final int d_CMD_EMV_VIRTUAL_PIN_CANCEL = 0x1010;
		static final int d_CMD_EMV_PIN_CLEAR_BUTTON_BEHAVIOR_SET = 0x1011;
		static final int d_CMD_EMV_PIN_TIMEOUT_SET = 0x1013;
		static final int d_CMD_EMV_PIN_TIMEOUT_GET = 0x1014;
		static final int d_CMD_EMV_PREFERRED_ORDER_SET = 0x1016;
		static final int d_CMD_EMV_PREFERRED_ORDER_GET = 0x1017;
		static final int d_CMD_EMV_APP_FILTER_PARA_SET = 0x1018;
		static final int d_CMD_EMV_APP_FILTER_PARA_GET = 0x1019;
		static final int d_CMD_EMV_TXN_CARD_ACQUISITION_READ = 0x101A;
		static final int d_CMD_EMV_TXN_CARD_ACQUISITION_GET = 0x101B;
		static final int d_CMD_EMV_TXN_CARD_ACQUISITION_SEL = 0x101C;
		static final int d_CMD_EMV_SET_CONFIGURATION_FILE = 0x101D;
		static final int d_CMD_EMV_SET_CONFIGURATION = 0x101E;
		static final int d_CMD_EMV_SET_CONFIGURATION_EX = 0x101F;
		static final int d_CMD_EMV_DEL_CONFIGURATION_FILE_ALL = 0x1020;
		static final int d_CMD_EMV_DEL_CONFIGURATION_FILE = 0x1021;
		static final int d_CMD_EMV_CHANGE_WDB_PATH = 0x1023;
		static final int d_CMD_EMV_GET_WDB_PATH = 0x1024;
		static final int d_CMD_EMV_RESET_WDB_PATH = 0x1025;
		static final int d_CMD_EMV_DATA_INIT = 0x1026;
		static final int d_CMD_EMV_VERIFY_COMMAND_SW12_GET = 0x1027;
		static final int d_CMD_EMV_CAPK_SET_EX = 0x1028;
		static final int d_CMD_EMV_CARDHOLDER_SELECTION_CONFIRMATION_SET = 0x1029;
		static final int d_CMD_EMV_TXN_KERNEL_VERSION_GET = 0x102A;
		static final int d_CMD_EMV_TXN_SEL_FAIL_INFO_GET = 0x102B;
		static final int d_CMD_EMV_SECURE_DATA_INPUT_FOR_ONLINE_PIN = 0x102C;
		static final int d_CMD_EMV_PIN_TIMEOUT_BEHAVIOR_SET = 0x1032;
		static final int d_CMD_EMV_TXN_DATA_SET_V2 = 0x1043;

		EMVEvent emvEvent;

		/**
		 * Each lookup blocks; with mode 0 it tries 41 times, 3 s apart, so about two minutes per
		 * service before giving up with the interface left null. The callback service is looked up
		 * first.
		 */
		public EMVClass() {
			// Check Service
			getCallbackService(0);
			getAPIService(0);
		}

		private void getAPIService(int mode) {
			int i;
			int loopNum = 40;
			if (mode != 0)
				loopNum = 10;

RETRY_TALOG:

			for (i = 0; i <= loopNum; i++) {
				IBinder serviceBinder = null;
				if (i == 0)
					Log.d(TAG, "Find EMV_APIService");
				else
					Log.d(TAG, "Find EMV_APIService, Retry : "
							+ String.valueOf(i));
				try {
					// ServiceManager is not in the public SDK, so it is reached by reflection.
					Class classType = Class
							.forName("android.os.ServiceManager");
					// getService is static; the receiver is ignored
					Object obj = new Object();
					Method md = classType.getMethod("getService", String.class);
					serviceBinder = (IBinder) md.invoke(obj, SERVICE_EMV_NAME);
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}

				if (serviceBinder != null) {
					mService = IEMVAPI.Stub.asInterface(serviceBinder);
					Log.d(TAG, "Got EMV binder");
					// Resetting i keeps the i > loopNum check below from reporting failure.
					i = 0;
					break RETRY_TALOG;
				} else {
					Log.d(TAG, "EMV service is null.");
					if (serviceBinder != null) {
						continue;
					}

					try {
						// Every failed attempt waits 3 s, including the last one before giving up.
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (i > loopNum) {
				Log.d(TAG, "Find EMV_APIService Fail");
				return;
			}
		}

		private void getCallbackService(int mode) {
			int i;
			int loopNum = 40;
			if (mode != 0)
				loopNum = 10;

RETRY_TALOG:

			for (i = 0; i <= loopNum; i++) {
				IBinder serviceBinder = null;
				if (i == 0)
					Log.d(TAG, "Find EMV_Callback_Service");
				else
					Log.d(TAG, "Find EMV_Callback_Service, Retry : "
							+ String.valueOf(i));
				try {
					Class classType = Class
							.forName("android.os.ServiceManager");
					// getService is static; the receiver is ignored
					Object obj = new Object();
					Method md = classType.getMethod("getService", String.class);
					serviceBinder = (IBinder) md.invoke(obj,
							SERVICE_EMVCALLBACK_NAME_NAME);
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}

				if (serviceBinder != null) {
					mCBService = IEMVCallbackService.Stub
							.asInterface(serviceBinder);
					Log.d(TAG, "Got EMV callback binder");
					// Resetting i keeps the i > loopNum check below from reporting failure.
					i = 0;
					break RETRY_TALOG;
				} else {
					Log.d(TAG, "EMV callback service is null.");
					if (serviceBinder != null) {
						continue;
					}

					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (i > loopNum) {
				Log.d(TAG, "Find EMV_Callback_Service Fail");
				return;
			}
		}

		/**
		 * Each callback gets one buffer for both request and reply, with bytes 0-3 holding the
		 * big-endian length of what follows. The request must be read in full before the reply is
		 * written from offset 4, because the reply overwrites it. emvEvent must be set before the
		 * service calls in, or these throw NullPointerException.
		 */
		class internalCallback extends IEMVCallback.Stub {
			final static int d_SATURN1000_LANE = 1;
			final static int d_SATURN1000_LANE_RESOLUTION_WIDTH = 1280;
			final static int d_SATURN1000_LANE_RESOLUTION_HEIGHT = 720;

			Activity activity;
			RelativeLayout layout;

			@Override
			public int onTxnDataGet(byte[] buf) {
				int i = 0;
				Log.d(TAG,
						"onTxnDataGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				EMVTxnData txnData;
				int r;
				int inDataLen;

				i = 0;
				// The incoming length is only used for logging.
				inDataLen = (int) (buf[i++] & 0x0FF);
				inDataLen = (int) (inDataLen << 24);
				r = (int) (buf[i++] & 0x0FF);
				r <<= 16;
				inDataLen += r;
				r = (int) (buf[i++] & 0x0FF);
				r <<= 8;
				inDataLen += r;
				r = (int) (buf[i++] & 0x0FF);
				r <<= 0;
				inDataLen += r;
				EMVTool.Debugger.addInt(TAG, "In data Len", inDataLen);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppSelectedConfirm In",
						buf, inDataLen + 4);

				txnData = new EMVTxnData();

				// Only the low 16 bits of the handler's result go back to the service.
				r = emvEvent.onTxnDataGet(txnData);
				i = 4;
				buf[i++] = (byte) (r >> 8);
				buf[i++] = (byte) (r);
				buf[i++] = (byte) (txnData.version);
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;

				buf[i++] = (byte) (txnData.posEntryMode);
				buf[i++] = (byte) (txnData.txnType);
				System.arraycopy(txnData.txnDate, 0, buf, i, 6);
				i += 6;
				System.arraycopy(txnData.txnTime, 0, buf, i, 6);
				i += 6;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				buf[i++] = 0;
				System.arraycopy(txnData.amount, 0, buf, i, 6);
				i += 6;
				System.arraycopy(txnData.amountOther, 0, buf, i, 6);
				i += 6;
				// The reply is 42 bytes, so the length field is 38 and buf must be at least 42
				// long. txnDate, txnTime, amount and amountOther must each hold at least 6 bytes.
				r = i;
				r -= 4;
				buf[0] = (byte) (r >> 24);
				buf[1] = (byte) (r >> 16);
				buf[2] = (byte) (r >> 8);
				buf[3] = (byte) (r >> 0);

				EMVTool.Debugger.addHex(TAG, "internalCB onTxnDataGet Out", buf, i);
				return 0;
			}

			@Override
			public int onAppListEx(byte[] buf) {
				int i = 0;

				Log.d(TAG,
						"onAppListEx >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				EMVAppListExData appListExData;
				int r;
				int inDataLen;

				i = 0;
				inDataLen = (int) (buf[i++] & 0x0FF);
				inDataLen = (int) (inDataLen << 24);
				r = (int) (buf[i++] & 0x0FF);
				r <<= 16;
				inDataLen += r;
				r = (int) (buf[i++] & 0x0FF);
				r <<= 8;
				inDataLen += r;
				r = (int) (buf[i++] & 0x0FF);
				r <<= 0;
				inDataLen += r;
				EMVTool.Debugger.addInt(TAG, "In data Len", inDataLen);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppListEx In", buf,
						inDataLen + 4);

				appListExData = new EMVAppListExData();

				appListExData.appNum += 0;
				// Each entry takes 36 bytes (version, 17-byte label, length byte, 17-byte AID), so
				// the count is capped by what the buffer holds. With 100 bytes and the count at
				// offset 4, at most 2 entries fit.
				appListExData.appNum += Math.min(
						EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]),
						(buf.length - i) / 36);
				appListExData.appInfo = new EMVAppInfo[appListExData.appNum];
				for (int j = 0; j < appListExData.appNum; j++) {
					appListExData.appInfo[j] = new EMVAppInfo();
					appListExData.appInfo[j].version = buf[i++];
					System.arraycopy(buf, i, appListExData.appInfo[j].appLabel,
							0, 17);
					i += 17;
					appListExData.appInfo[j].aidLen = buf[i++];
					// Copies at most 17 bytes and never more than the aid array holds; a negative
					// length copies nothing. The cursor still moves a full 17 bytes.
					int copyLen = Math.max(0, Math.min(appListExData.appInfo[j].aidLen,
							Math.min(17, appListExData.appInfo[j].aid.length)));
					System.arraycopy(buf, i, appListExData.appInfo[j].aid, 0,
							copyLen);
					i += 17;
				}
				// Queried before dispatch; its result is only logged.
				r = getSelFailInfoINTERNAL(appListExData.appPrevSelErr);
				EMVTool.Debugger.addInt(TAG, "getSelFailInfoINTERNAL rtn ", r);

				// A registered IEventAppListEx takes precedence over emvEvent.
				if (null != internalEventAppListEx) {
					r = internalEventAppListEx.eventAppListEx(appListExData);
				} else {
					r = emvEvent.onAppListEx(appListExData);
				}
				i = 4;
				buf[i++] = (byte) (r >> 8);
				buf[i++] = (byte) (r);
				buf[i++] = (byte) (appListExData.appSelectedIndex);
				// The reply is the 2-byte result and the selected index, so the length field is 3.
				r = i;
				r -= 4;
				buf[0] = (byte) (r >> 24);
				buf[1] = (byte) (r >> 16);
				buf[2] = (byte) (r >> 8);
				buf[3] = (byte) (r >> 0);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppListEx Out", buf, i);
				return 0;
			}

			@Override
			public int onAppSelectedConfirm(byte[] buf) {
				int i = 0;
				Log.d(TAG,
						"onAppSelectedConfirm >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				boolean isManualSel;
				byte[] aid;
				byte aidLen;
				int r;
				int inDataLen;

				i = 0;
				inDataLen = (int) (buf[i++] & 0x0FF);
				inDataLen = (int) (inDataLen << 24);
				r = (int) (buf[i++] & 0x0FF);
				r <<= 16;
				inDataLen += r;
				r = (int) (buf[i++] & 0x0FF);
				r <<= 8;
				inDataLen += r;
				r = (int) (buf[i++] & 0x0FF);
				r <<= 0;
				inDataLen += r;
				EMVTool.Debugger.addInt(TAG, "In data Len", inDataLen);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppSelectedConfirm In", buf,
						inDataLen + 4);

				// Only the value 0x01 means manual selection.
				isManualSel = (buf[i++] == 0x01) ? true : false;
				// The length is read unsigned and then narrowed to byte, so values above 127 go
				// negative and are cut to 0. A length beyond the remaining bytes is cut to what
				// remains.
				aidLen = (byte) EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]);
				if (aidLen < 0)
					aidLen = 0;
				else if (aidLen > buf.length - i)
					aidLen = (byte) (buf.length - i);
				aid = new byte[aidLen];
				System.arraycopy(buf, i, aid, 0, aidLen);
				i += aidLen;

				r = emvEvent.onAppSelectedConfirm(isManualSel, aid, aidLen);
				i = 4;
				buf[i++] = (byte) (r >> 8);
				buf[i++] = (byte) (r);
				// The reply carries only the 2-byte result, so the length field is 2.
				r = i;
				r -= 4;
				buf[0] = (byte) (r >> 24);
				buf[1] = (byte) (r >> 16);
				buf[2] = (byte) (r >> 8);
				buf[3] = (byte) (r >> 0);

				EMVTool.Debugger.addHex(TAG, "internalCB onAppSelectedConfirm Out",
						buf, i);
				return 0;
			}
			
		}
	}
}

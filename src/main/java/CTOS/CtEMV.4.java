package CTOS;

import CTOS.emv.CAPublicKey;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVEvent;
import CTOS.emv.EMVGetPINFuncPara;
import CTOS.emv.EMVOnlinePinData;
import android.binder.aidl.IEMVCallback;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

public class CtEMV {

	private class EMVClass {	
		ToneGenerator toneG = null;
		EMVEvent emvEvent;
		private IEventOnlinePinBlockGet internalEventOnlinePinBlockGet = null;
		private IEventOfflinePinBlockGet internalEventOfflinePinBlockGet = null;
		private IEventOfflinePINVerifyResult internalEventOfflinePINVerifyResult = null;
		private IEventTotalAmountGet internalEventTotalAmountGet = null;
		private IEventCAPKGet internalEventCAPKGet = null;
		private int pinSound = 0;
		private int pinDigitCount = 0;

		// Receives the EMV kernel callbacks. Each buffer starts with a 4-byte big-endian data length;
		// the reply is written back into the same buffer with its own length in front.
		class internalCallback extends IEMVCallback.Stub {
          
			@Override
			public int onErrorMsg(byte[] buf) {
				return 0;
			}
	        
			@Override
			public int onDisplayShow(byte[] buf) {
				return 0;
			}

			@Override
			public int onShowPINDigit(byte[] buf) {
				Log.d("EMVClass","onShowPINDigit >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINDigit In", buf, iDataLen + 4);

				int UIOff = 4;
				byte bNumDigit = 0;
				bNumDigit = buf[iOff++];
				EMVTool.Debugger.addInt("EMVClass", "digitsNum", (int)bNumDigit);
				try
				{
					emvEvent.onShowPINDigit(bNumDigit);
				}
				catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}
				if (1==pinSound && pinDigitCount>0) {
					if (null==toneG)
					{
						toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 
								                   100);
					}
					toneG.startTone(ToneGenerator.TONE_DTMF_D,
							         100);   
				}
				pinDigitCount++;
				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINDigit Out", buf, UIOff);	

				return 0;
			}

			@Override
			public int onShowPINBypass(byte[] buf) {
				Log.d("EMVClass","onShowPINBypass >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINBypass In", buf, iDataLen + 4);

				int UIOff = 4;
				emvEvent.onShowPINBypass();

				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;
				EMVTool.Debugger.addHex("EMVClass", "internalCB onShowPINBypass Out", buf, UIOff);	

				return 0;
			}

			@Override
			public int onTxnOnline(byte[] buf) {
				Log.d("EMVClass","onTxnOnline >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnOnline In", buf, iDataLen + 4);

				int UIOff = 4;

				buf[0+UIOff - 4] = (byte)((iOff-4) >> 24); 
				buf[1+UIOff - 4] = (byte)((iOff-4) >> 16);
				buf[2+UIOff - 4] = (byte)((iOff-4) >> 8);
				buf[3+UIOff - 4] = (byte)((iOff-4) >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnOnline Out", buf, iOff);	

				return 0;
			}

			@Override
			public int onTxnResult(byte[] buf) {
				Log.d("EMVClass","onTxnResult >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnResult In", buf, iDataLen + 4);

				int UIOff = 4;

				byte bTxnResult = 0x00;
				boolean bSignRequired = false;

				bTxnResult = buf[0+iOff];  
				if (0x01 == buf[1+iOff]) {
					bSignRequired = true;
				}
				else {
					bSignRequired = false;
				}
				iOff++;
				iOff++;

				EMVTool.Debugger.addInt("EMVClass", "txnResult", (int)(bTxnResult));
				if (bSignRequired) {
					EMVTool.Debugger.addStr("EMVClass", "IsSignatureRequired : true");
				}
				else {
					EMVTool.Debugger.addStr("EMVClass", "IsSignatureRequired : false");
				}
				emvEvent.onTxnResult(bTxnResult, bSignRequired);	
				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;

				EMVTool.Debugger.addHex("EMVClass", "internalCB onTxnResult Out", buf, UIOff);	

				return 0;
			}

			@Override
			public int onGetPinNotify(byte[] buf) {
				Log.d("EMVClass","onGetPinNotify >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				EMVGetPINFuncPara getPINFuncPara = new EMVGetPINFuncPara();

				pinDigitCount = 0;

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onGetPinNotify In", buf, iDataLen + 4);

				int UIOff = 4;

				byte pinPromptMode_Out = 0x00;
				pinPromptMode_Out = buf[iOff++];
				int offset_Out = 0;
				offset_Out = offset_Out + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						                  (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);	
				emvEvent.onGetPINNotify(pinPromptMode_Out, offset_Out, getPINFuncPara);


				buf[0+UIOff] = getPINFuncPara.isInternalPINPad;
				buf[1+UIOff] = (byte)getPINFuncPara.version;
				buf[2+UIOff] = 0; buf[3+UIOff] = 0; buf[4+UIOff] = 0; buf[5+UIOff] = 0; 
				buf[6+UIOff] = 0; buf[7+UIOff] = 0; buf[8+UIOff]  = (byte)(getPINFuncPara.timeout >> 24);
				buf[9+UIOff] = (byte)(getPINFuncPara.timeout >> 16); buf[10+UIOff] = (byte)(getPINFuncPara.timeout >> 8); buf[11+UIOff] = (byte)getPINFuncPara.timeout;
				buf[12+UIOff] = getPINFuncPara.maxPINDigitLength; buf[13+UIOff] = getPINFuncPara.minPINDigitLength;
				buf[14+UIOff] = 0; buf[15+UIOff] = 0;
				buf[16+UIOff] = (byte)(getPINFuncPara.onlinePINCipherKeySet >> 8); buf[17+UIOff] = (byte)getPINFuncPara.onlinePINCipherKeySet;
				buf[18+UIOff] = (byte)(getPINFuncPara.onlinePINCipherKeyIndex >> 8); buf[19+UIOff] = (byte)getPINFuncPara.onlinePINCipherKeyIndex;

				int UIOff2 = UIOff+20;

				// the next 33 bytes of the reply are skipped and left unchanged
				UIOff2 = UIOff2 + 33;

				buf[0] = (byte)((UIOff2-4) >> 24); buf[1] = (byte)((UIOff2-4) >> 16);
				buf[2] = (byte)((UIOff2-4) >> 8); buf[3] = (byte)((UIOff2-4) >> 0);

				EMVTool.Debugger.addHex("EMVClass", "internalCB onGetPinNotify Out", buf, UIOff2);	
				
				return 0;
			}
			
			
			@Override
			public int onOnlinePinBlockGet(byte[] buf) {
				Log.d("EMVClass","onOnlinePinBlockGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				
				EMVOnlinePinData onlinePinData = new EMVOnlinePinData();
				
				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOnlinePinBlockGet In", buf, iDataLen + 4);
				
				int UIOff = 4;
				int iRet = internalEventOnlinePinBlockGet.eventOnlinePinBlockGet(onlinePinData);
				
				buf[0+UIOff] = (byte)(iRet >> 24); buf[1+UIOff] = (byte)(iRet >> 16); 
				buf[2+UIOff] = (byte)(iRet >> 8); buf[3+UIOff] = (byte)(iRet >> 0);
				
				if (true == onlinePinData.isOnlinePinRquired) {
					buf[4+UIOff] = 0x01;
				}
				else {
					buf[4+UIOff] = 0x00;
				}
				
				int UIOff2 = 5;
				if (1 <= onlinePinData.pinLen && 254 >= onlinePinData.pinLen) {
					buf[0+UIOff2+UIOff] = onlinePinData.pinLen;
					System.arraycopy(onlinePinData.pin, 0, buf, 1+UIOff2+UIOff, onlinePinData.pinLen);
					
					UIOff2 = UIOff2 + 1 + onlinePinData.pinLen;
				}
				else {
					onlinePinData.pinLen = 0;
					buf[0+UIOff2+UIOff] = onlinePinData.pinLen;
					UIOff2 = UIOff2 + 1;
				}

				buf[0] = (byte)((UIOff2+UIOff - 4) >> 24);
				buf[1] = (byte)((UIOff2+UIOff - 4) >> 16);
				buf[2] = (byte)((UIOff2+UIOff - 4) >> 8);
				buf[3] = (byte)((UIOff2+UIOff - 4) >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOnlinePinBlockGet Out", buf, UIOff2 + UIOff);	

				return 0;
			}
			@Override
			public int onOfflinePinBlockGet(byte[] buf) {
				Log.d("EMVClass","onOfflinePinBlockGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinBlockGet In", buf, iDataLen + 4);

				int UIOff = 4;

				int iRet = internalEventOfflinePinBlockGet.eventOfflinePinBlockGet();

				buf[0+UIOff] = (byte)(iRet >> 24); buf[1+UIOff] = (byte)(iRet >> 16); 
				buf[2+UIOff] = (byte)(iRet >> 8); buf[3+UIOff] = (byte)(iRet >> 0);
				int UIOff2 = UIOff+4;

				buf[0] = (byte)((UIOff2 - 4) >> 24); buf[1] = (byte)((UIOff2 - 4) >> 16);
				buf[2] = (byte)((UIOff2 - 4) >> 8); buf[3] = (byte)((UIOff2 - 4) >> 0);	
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinBlockGet Out", buf, UIOff2);	

				return 0;
			}

			@Override
			public int onHashVerify(byte[] buf) {
				return 0;
			}

			@Override
			public int onTerminalDataGet(byte[] buf) {
				return 0;
			}

			@Override
			public int onTxnIssuerScriptResult(byte[] buf) {
				return 0;
			}

			@Override
			public int onTotalAmountGet(byte[] buf) {
				Log.d("EMVClass","onTotalAmountGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTotalAmountGet In", buf, iDataLen + 4);

				byte biBuf[];
				byte bLen = 0;
				bLen = buf[iOff++];
				int iInLen = Math.min(EMVTool.UnsignedConverter.unsignedByteToInt(bLen), buf.length - iOff);
				biBuf = new byte[iInLen];
				
				System.arraycopy(buf, iOff, biBuf, 0, iInLen);
				iOff = iOff + iInLen;

				EMVByteBufData emvByteBufData = internalEventTotalAmountGet.eventTotalAmountGet(biBuf, (byte)iInLen);

				int UIOff = 4;

				long lAmt = 0;

				if (null == emvByteBufData) {
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt null", 1);	
				}
				else if (null == emvByteBufData.dataBuf) {
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt buf null", 2);	
				}
				else {
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt size", emvByteBufData.dataBuf.length);	
					EMVTool.Debugger.addInt("EMVClass", "onTotalAmountGet amt len ", emvByteBufData.dataLen);	
					int ilen = 0;
					if (emvByteBufData.dataBuf.length>=4 && emvByteBufData.dataLen>=4) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 4;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);	
					}
					else if (emvByteBufData.dataBuf.length>=3 && emvByteBufData.dataLen>=3) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 3;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);
					}
					else if (emvByteBufData.dataBuf.length>=2 && emvByteBufData.dataLen>=2) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 2;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);
					}
					else if (emvByteBufData.dataBuf.length>=1 && emvByteBufData.dataLen>=1) {
						ilen = Math.min(emvByteBufData.dataBuf.length, emvByteBufData.dataLen);
						ilen = ilen - 1;
						lAmt =   lAmt + (EMVTool.UnsignedConverter.unsignedByteToInt(emvByteBufData.dataBuf[ilen++]) << 0);
					}
				}

				buf[0+UIOff] = (byte)(lAmt >> 24); 
				buf[1+UIOff] = (byte)(lAmt >> 16); 
				buf[2+UIOff] = (byte)(lAmt >> 8);
				buf[3+UIOff] = (byte)(lAmt >> 0);

				int UIOff2 = UIOff + 4;
				buf[0] = (byte)((UIOff2 - 4) >> 24); 
				buf[1] = (byte)((UIOff2 - 4) >> 16);
				buf[2] = (byte)((UIOff2 - 4) >> 8);  
				buf[3] = (byte)((UIOff2 - 4) >> 0);	
				EMVTool.Debugger.addHex("EMVClass", "internalCB onTotalAmountGet Out", buf, UIOff2);	

				return 0;
			}

			@Override
			public int onCapkGet(byte[] buf) {
				Log.d("EMVClass","onCapkGet >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				CAPublicKey caPublicKey = new CAPublicKey();
				byte[] RID = new byte[0x05];

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkGet In", buf, iDataLen + 4);

				try 
				{
					System.arraycopy(buf, iOff, RID, 0, RID.length);
					iOff = iOff + 5;

					caPublicKey.index = buf[iOff++];

					boolean isPresent = internalEventCAPKGet.eventCapkGet(RID, caPublicKey);    

					int UIOff = 4;
					buf[0+UIOff-4] = 0x00; buf[1+UIOff-4] = 0x00;
					buf[2+UIOff-4] = 0x00; buf[3+UIOff-4] = 0x00;
					if (isPresent) {
						EMVTool.Debugger.addInt("EMVClass", "CAPK is Present ", 1);
						buf[0+UIOff] = 0x01;
					}
					else {
						EMVTool.Debugger.addInt("EMVClass", "CAPK is NOT Present ", 1);
						buf[0+UIOff] = 0x00;
					}
					UIOff++;

					buf[0+UIOff] = (byte)((caPublicKey.modulusLen) >> 8); 
					buf[1+UIOff] = (byte)((caPublicKey.modulusLen) >> 0); 
					System.arraycopy(caPublicKey.modulus, 0, buf, 2+UIOff, caPublicKey.modulusLen);
					UIOff = UIOff + 2 + caPublicKey.modulusLen;

					buf[0+UIOff] = (byte)((caPublicKey.exponentLen) >> 8); 
					buf[1+UIOff] = (byte)((caPublicKey.exponentLen) >> 0); 
					System.arraycopy(caPublicKey.exponent, 0, buf, 2+UIOff, caPublicKey.exponentLen);
					UIOff = UIOff + 2 + caPublicKey.exponentLen;		

					buf[0] = (byte)((UIOff-4) >> 24); 
					buf[1] = (byte)((UIOff-4) >> 16);
					buf[2] = (byte)((UIOff-4) >> 8); 
					buf[3] = (byte)((UIOff-4) >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkGet Out", buf, UIOff);	

				}
				catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
				}

				return 0;
			}

			@Override
			public int onEmvConfigActive(byte[] buf) {
				return 0;
			}

			@Override
			public int onOfflinePinVerifyResult(byte[] buf) {
				Log.d("EMVClass","onOfflinePinVerifyResult >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				int iOff = 0;
				int iDataLen = 0;
				iDataLen = iDataLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 24) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 16) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						               (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", iDataLen);		
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinVerifyResult In", buf, iDataLen + 4);


				int iResult = 0;
				iResult = iResult + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 8) +
						                        (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOff++]) << 0);

				internalEventOfflinePINVerifyResult.eventOfflinePINVerifyResult(iResult);

				int UIOff = 4;
				buf[0+UIOff - 4] = 0x00; buf[1+UIOff - 4] = 0x00;
				buf[2+UIOff - 4] = 0x00; buf[3+UIOff - 4] = 0x00;
				EMVTool.Debugger.addHex("EMVClass", "internalCB onOfflinePinVerifyResult Out", buf, UIOff);	

				return 0;
			}
			
		}
		
	}
	
}

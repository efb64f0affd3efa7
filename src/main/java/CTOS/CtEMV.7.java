package CTOS;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.TlvData;
import android.binder.aidl.IEMVCallback;

public class CtEMV {

	/**
	 * Holds the handlers the binder callbacks forward to. Each starts null, so a callback that
	 * arrives before its handler is set throws inside the try and returns 0.
	 */
	private class EMVClass {

		private IEventPINOtherKeys internalEventPINOtherKeys = null;
		private IEventFinalSelectionConfirm internalEventFinalSelectionConfirm = null;
		private IEventTermDataGet internalEventTermDataGet = null;
		

		/**
		 * Every callback gets one byte array that carries the request in and the reply out. It
		 * starts with a 4-byte big-endian length of everything after it, then the fields. The
		 * reply overwrites the request from offset 4, so every input field must be read before the
		 * first write.
		 */
		class internalCallback extends IEMVCallback.Stub {

			@Override
			public int eventEMVCB_Fun_002(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_002 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					long ULLotteryOK = 0;
					long ULLotteryTotal = 0;

					int ii = 0;
					byte[] fnBuf = new byte[64];

					sIdx = 0;


					// Masking with 0xFF turns each signed byte into 0..255 before the shift.
					// Without it a byte of 0x80 or more would sign-extend and spoil the upper
					// bits.
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 24;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 16;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 8;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 0;

					// Dumps the header plus the declared length, so a length of 10 logs 14 bytes.
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_002 In", sBytePara, sPkgLen + 4);
					sIdx += 2;

					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 24;
					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 16;
					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 24;
					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 16;
					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					// The reply code is fixed at 0xF0F0 whatever values were read above.
					Rtn = 0xF0F0;

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_002, Rtn", Rtn);

					sIdx = 4;

					sBytePara[sIdx++] = (byte) (Rtn >> 8);
					sBytePara[sIdx++] = (byte) (Rtn >> 0);

					sBytePara[sIdx++] = (byte) (fnBuf[ii] >> 8);
					sBytePara[sIdx++] = (byte) (fnBuf[ii + 1] >> 0);

					int sLen = 0;

					sLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					System.arraycopy(fnBuf, 0, sBytePara, sIdx, sLen);
					sIdx = sIdx + sLen;




					sPkgLen = sIdx - 4;

					sIdx = 0;

					// The header is written last because the reply length is known only once sIdx
					// stops moving.
					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_002 Out", sBytePara, sPkgLen + 4);

					return Rtn;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			/**
			 * Request after the header: a 2-byte field length; if nonzero, a 1-byte AID length and
			 * the AID bytes, then a 2-byte LCD length and the LCD bytes; then the 2-byte maximum
			 * reply size.
			 */
			@Override
			public int eventEMVCB_Fun_003(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventFinalSelectionConfirm(Rsv03) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					EMVByteBufData sActionData;
					int sAryHeadLen = 16;
					byte[] inAIDBuf = new byte[sAryHeadLen];
					int sAryLCDLen = 300;
					byte[] inLCDBuf = new byte[sAryLCDLen];
					byte inAIDBufLen = 0;
					int inLCDBufLen = 0;

					int sMaxOutLen = 0;
					int sCTOSHeadLen = 4;
					int ii = 0;
					byte[] sOutBuf = new byte[64];

					sIdx = 0;
			
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 24;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 16;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 8;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventFinalSelectionConfirm In", sBytePara,
							sPkgLen + 4);



					sPkgLen = 0;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					if (sPkgLen > 0) {

						// The AID buffer holds 16 bytes and the LCD buffer 300. Longer input makes
						// arraycopy throw, and the call returns 0.
						inAIDBufLen = sBytePara[sIdx++];
						if(inAIDBufLen>0){
							System.arraycopy(sBytePara, sIdx, inAIDBuf, 0, inAIDBufLen);
						}
						sIdx = sIdx + inAIDBufLen;
						
						sPkgLen = 0;
						sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
						sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

						inLCDBufLen = sPkgLen;
						if(inLCDBufLen>0){
							System.arraycopy(sBytePara, sIdx, inLCDBuf, 0, inLCDBufLen);
						}
						sIdx = sIdx + inLCDBufLen;
					}
					
					sPkgLen = 0;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;
					sMaxOutLen = sPkgLen;

					sActionData = new EMVByteBufData();
					// The handler reports its choice in byte 0 of dataBuf, and only that byte is
					// forwarded.
					sActionData.dataBuf = new byte[1];

					Rtn = 0xF0F0;

					Rtn = EMVClass.this.internalEventFinalSelectionConfirm.eventFinalSelectionConfirm(inAIDBuf, inAIDBufLen, inLCDBuf,
							inLCDBufLen, sActionData);

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventFinalSelectionConfirm, Rtn", Rtn);

					ii = 0;
					sIdx = 4;

					// The two status bytes at offset 4 start at 0 and become 0x0F 0x02 when the
					// reply exceeds the caller's maximum.
					sBytePara[sIdx++] = 0;
					sBytePara[sIdx++] = 0;

					ii = 0;
					// The payload starts with 0xAA 0xAA and a 2, then the handler result
					// big-endian. With the action byte it is 6 bytes.
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = 2;

					sOutBuf[ii++] = (byte) (Rtn >> 8);
					sOutBuf[ii++] = (byte) (Rtn >> 0);

					boolean sErrCheck = false;

					if (sActionData.dataBuf == null) {
						EMVTool.Debugger.addStr("EMVClass", "Action DataBuf is null!");
						sErrCheck = true;
					} else {
						if (sActionData.dataLen < 1) {
							EMVTool.Debugger.addStr("EMVClass", "Action DataLen Error!");
							sErrCheck = true;
						}
					}

					// A null buffer or a length below 1 sends 0x00 as the action byte instead of
					// failing the callback.
					if (sErrCheck == true) {
						EMVTool.Debugger.addStr("EMVClass", "Action Data Error , fill default value 0x00");

						sOutBuf[ii++] = (byte) 0x00;
					} else {
						sOutBuf[ii++] = sActionData.dataBuf[0];
					}


					sBytePara[sIdx++] = (byte) (ii >> 8);
					sBytePara[sIdx++] = (byte) (ii >> 0);

					System.arraycopy(sOutBuf, 0, sBytePara, sIdx, ii);
					sIdx = sIdx + ii;

					if (ii <= sMaxOutLen) {
						sBytePara[sIdx++] = (byte) (ii >> 8);
						sBytePara[sIdx++] = (byte) (ii >> 0);

						System.arraycopy(sOutBuf, 0, sBytePara, sIdx, ii);
						sIdx = sIdx + ii;
					} else {
						EMVTool.Debugger.addInt("EMVClass",
								"internalCB eventFinalSelectionConfirm OutBuf Overflow, MaxSize", sMaxOutLen);
						EMVTool.Debugger.addInt("EMVClass",
								"internalCB eventFinalSelectionConfirm OutBuf Overflow, DataLen", ii);

						// Status 0x0F 0x02 marks a reply that did not fit the caller's maximum.
						sBytePara[sCTOSHeadLen + 0] = (byte) 0x000f;
						sBytePara[sCTOSHeadLen + 1] = (byte) 0x0002;
					}


					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventFinalSelectionConfirm Out", sBytePara,
							sPkgLen + 4);

					return Rtn;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			/**
			 * Request after the header: a 2-byte field length; if nonzero, a 1-byte key and a
			 * 2-byte big-endian value; then the 2-byte maximum reply size.
			 */
			@Override
			public int eventEMVCB_Fun_004(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventPINOtherKeys(Rsv04) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					short key = 0;
					int value = 0;

					int sMaxOutLen = 0;
					int sCTOSHeadLen = 4;
					int ii = 0;
					byte[] sOutBuf = new byte[8];

					sIdx = 0;

					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 24;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 16;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 8;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINOtherKeys In", sBytePara, sPkgLen + 4);



					sPkgLen = 0;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					if (sPkgLen > 0) {
						key += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

						value += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
						value += (0x000000FF & (int) sBytePara[sIdx++]) << 0;
					}

					sPkgLen = 0;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;
					sMaxOutLen = sPkgLen;

					EMVTool.Debugger.addInt("EMVClass", "internal eventPINOtherKeys, key", key);

					Rtn = EMVClass.this.internalEventPINOtherKeys.eventPINOtherKeys(key, value);

					EMVTool.Debugger.addInt("EMVClass", "internal eventPINOtherKeys, Out", Rtn);

					ii = 0;
					sIdx = 4;

					sBytePara[sIdx++] = 0;
					sBytePara[sIdx++] = 0;

					ii = 0;

					int SW1 = 0;

					// The 7-byte payload is 0xAA 0xAA, 2, SW1, then the handler result. With a
					// maximum of at least 7 the header records 2 + 2 + 7 = 11.
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = 2;
					sOutBuf[ii++] = (byte) (SW1 >> 8);
					sOutBuf[ii++] = (byte) (SW1 >> 0);

					sOutBuf[ii++] = (byte) (Rtn >> 8);
					sOutBuf[ii++] = (byte) (Rtn >> 0);

					if (ii <= sMaxOutLen) {
						sBytePara[sIdx++] = (byte) (ii >> 8);
						sBytePara[sIdx++] = (byte) (ii >> 0);

						System.arraycopy(sOutBuf, 0, sBytePara, sIdx, ii);
						sIdx = sIdx + ii;
					} else {
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINOtherKeys OutBuf Overflow, MaxSize",
								sMaxOutLen);
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINOtherKeys OutBuf Overflow, DataLen", ii);

						// On overflow sIdx stays at 6, so the header records a length of 2: the
						// status bytes and no payload.
						sBytePara[sCTOSHeadLen + 0] = (byte) 0x000f;
						sBytePara[sCTOSHeadLen + 1] = (byte) 0x0002;
					}

					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINOtherKeys Out", sBytePara, sPkgLen + 4);

					// Returns SW1, which is always 0 here. The handler result reaches the caller
					// only through the payload.
					return SW1;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			@Override
			public int eventEMVCB_Fun_005(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_005 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					long ULLotteryOK = 0;
					long ULLotteryTotal = 0;

					int ii = 0;
					byte[] fnBuf = new byte[64];

					sIdx = 0;


					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 24;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 16;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 8;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_005 In", sBytePara, sPkgLen + 4);
					sIdx += 2;

					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 24;
					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 16;
					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					ULLotteryOK += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 24;
					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 16;
					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					ULLotteryTotal += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					Rtn = 0xF0F0;

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_005, Rtn", Rtn);

					sIdx = 4;

					sBytePara[sIdx++] = (byte) (Rtn >> 8);
					sBytePara[sIdx++] = (byte) (Rtn >> 0);

					sBytePara[sIdx++] = (byte) (fnBuf[ii] >> 8);
					sBytePara[sIdx++] = (byte) (fnBuf[ii + 1] >> 0);

					int sLen = 0;

					sLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					System.arraycopy(fnBuf, 0, sBytePara, sIdx, sLen);
					sIdx = sIdx + sLen;




					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_005 Out", sBytePara, sPkgLen + 4);

					return Rtn;

				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}

			/**
			 * Request after the header: a 2-byte field length, a 4-byte big-endian tag when that
			 * length is exactly 4, then the 2-byte maximum reply size.
			 */
			@Override
			public int eventEMVCB_Fun_006(byte[] sBytePara) {

				EMVTool.Debugger.addStr("EMVClass", "eventTermDataGet(Rsv06) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

				try {
					int sIdx = 0;
					int sPkgLen = 0;
					int Rtn = 0;
					TlvData sTlvData;
					sTlvData = new TlvData();
					int sCTOSHeadLen = 4;
					int ii = 0;
					int sOutBufSize = 256;
					byte[] sOutBuf = new byte[sOutBufSize];

					sIdx = 0;


					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 24;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 16;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 8;
					sPkgLen += (0x00FF & (int) (sBytePara[sIdx++])) << 0;

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventTermDataGet In", sBytePara, sPkgLen + 4);



					sPkgLen = 0;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sPkgLen += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					// The tag stays 0 unless the field is exactly 4 bytes.
					sTlvData.tag = 0;
					if (sPkgLen == 4) {
						sTlvData.tag += (0x000000FF & (int) sBytePara[sIdx++]) << 24;
						sTlvData.tag += (0x000000FF & (int) sBytePara[sIdx++]) << 16;
						sTlvData.tag += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
						sTlvData.tag += (0x000000FF & (int) sBytePara[sIdx++]) << 0;
					}

					int sOutMaxSize = 0;
					sOutMaxSize += (0x000000FF & (int) sBytePara[sIdx++]) << 8;
					sOutMaxSize += (0x000000FF & (int) sBytePara[sIdx++]) << 0;

					EMVTool.Debugger.addInt("EMVClass", "internal eventTermDataGet, tlvData.tag", sTlvData.tag);

					Rtn = EMVClass.this.internalEventTermDataGet.eventTermDataGet(sTlvData);

					EMVTool.Debugger.addInt("EMVClass", "internalCB eventTermDataGet, Rtn", Rtn);
					EMVTool.Debugger.addInt("EMVClass", "internal eventTermDataGet, Out tlvData.len", sTlvData.len);
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventTermDataGet Out tlvData.value", sTlvData.value,
							sTlvData.len);

					ii = 0;
					sIdx = 4;

					sBytePara[sIdx++] = 0;
					sBytePara[sIdx++] = 0;

					ii = 0;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = (byte) 0xaa;
					sOutBuf[ii++] = 2;

					sOutBuf[ii++] = (byte) (Rtn >> 8);
					sOutBuf[ii++] = (byte) (Rtn >> 0);

					// The payload is 0xAA 0xAA, 2, the result, a 2-byte value length, then the
					// value. A 5-byte value gives 12 payload bytes and a header length of 2 + 2 +
					// 12 = 16.
					sOutBuf[ii++] = (byte) (sTlvData.len >> 8);
					sOutBuf[ii++] = (byte) (sTlvData.len >> 0);

					if (sTlvData.len > 0) {
						// The value is copied only while the total stays under 256, which allows
						// at most 248 value bytes. Past that only the overflow is logged, and the
						// length bytes above still hold the full length.
						if ((ii + sTlvData.len) < sOutBufSize) {
							System.arraycopy(sTlvData.value, 0, sOutBuf, ii, sTlvData.len);
							ii += sTlvData.len;
						} else {
							EMVTool.Debugger.addInt("EMVClass",
									"internalCB eventTermDataGet outData Overflow, MaxSize", sOutBufSize);
							EMVTool.Debugger.addInt("EMVClass",
									"internalCB eventTermDataGet outData Overflow, DataLen", ii + sTlvData.len);
						}

					}
					if (ii <= sOutMaxSize) {
						sBytePara[sIdx++] = (byte) (ii >> 8);
						sBytePara[sIdx++] = (byte) (ii >> 0);

						System.arraycopy(sOutBuf, 0, sBytePara, sIdx, ii);
						sIdx = sIdx + ii;
					} else {
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventTermDataGet OutBuf Overflow, MaxSize",
								sOutMaxSize);
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventTermDataGet OutBuf Overflow, DataLen", ii);

						sBytePara[sCTOSHeadLen + 0] = (byte) 0x000f;
						sBytePara[sCTOSHeadLen + 1] = (byte) 0x0002;
					}

					sPkgLen = sIdx - 4;

					sIdx = 0;

					sBytePara[sIdx++] = (byte) (sPkgLen >> 24);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 16);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 8);
					sBytePara[sIdx++] = (byte) (sPkgLen >> 0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventTermDataGet Out", sBytePara, sPkgLen + 4);
					return Rtn;
					
				}catch(Exception e) {
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}
		}

	}
}

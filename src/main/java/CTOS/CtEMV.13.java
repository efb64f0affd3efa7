package CTOS;
import CTOS.emv.EMVCandidateDirEntry;
import CTOS.emv.EMVCandidateList;
import CTOS.emv.EMVSecureDataInfo;
import CTOS.emv.EMVTxnPSERsp;
import android.binder.aidl.IEMVAPI;
import android.util.Log;

public class CtEMV
{
	/**
	 * Wraps IEMVAPI calls. Each call serializes its arguments into a byte array, calls the
	 * service, and parses output from the same array.
	 */
	private class EMVClass
	{

		private IEMVAPI mService = null;

		/**
		 * Sends the selection flag and capacity, and on success fills cardApp with the candidate
		 * entries and the confirmation flag.
		 */
		public final short txnCandidateList(EMVCandidateList cardApp)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCandidateList");
			int ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				// Requests are framed as a 4-byte big-endian payload length at buf[0..3], with the
				// payload from offset 4. The frame, header included, must fit in 2048 bytes.
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = cardApp.newSel;
				buf[iOffset++] = (byte)(cardApp.maxCandidateNum>>24);
				buf[iOffset++] = (byte)(cardApp.maxCandidateNum>>16);
				buf[iOffset++] = (byte)(cardApp.maxCandidateNum>>8);
				buf[iOffset++] = (byte)cardApp.maxCandidateNum;
				// The length counts only the payload, not the header. Here it is newSel (1) plus
				// maxCandidateNum (4), so 5, sent as 00 00 00 05.
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = mService.txnCandidateList(buf);

				// The reply is read back from the same array the request was written into. It
				// starts with its own 4-byte big-endian length, and the output fields follow from
				// offset 4.
				iOffset = 0 + 0;iLen = 0;
				iOffset += iLen;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				// Output fields are parsed only when the service returns 0. On any other code the
				// caller's object is left untouched.
				if(ret==0) 
				{
					// OUTPUT //
					cardApp.candidateNum = 0;
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
					cardApp.candidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);
					// Each entry is a 1-byte label length, the label, a 1-byte AID length, then
					// the AID. candidateBuf must already hold candidateNum entries with arrays
					// large enough for those lengths.
					for(int i=0; i<cardApp.candidateNum; i++)
					{
						// Lengths are single signed Java bytes, so data is copied and the offset
						// advanced only for values 1 to 127. A 0 means the field is empty.
						cardApp.candidateBuf[i].appLabelLen = buf[iOffset++];
						if(cardApp.candidateBuf[i].appLabelLen > 0)
						{
							System.arraycopy(buf, iOffset, cardApp.candidateBuf[i].appLabel, 0, (cardApp.candidateBuf[i].appLabelLen));
							iOffset += cardApp.candidateBuf[i].appLabelLen;
						}
						cardApp.candidateBuf[i].aidLen = buf[iOffset++];
						if(cardApp.candidateBuf[i].aidLen > 0)
						{   
							System.arraycopy(buf, iOffset, cardApp.candidateBuf[i].aid, 0, (cardApp.candidateBuf[i].aidLen));
							iOffset += cardApp.candidateBuf[i].aidLen;
						}
					}

					// The trailing byte after the last entry sets the flag only when it equals
					// 0x01. Any other value clears it.
					if(buf[iOffset++]==0x01) cardApp.isCardholderConfirmation = true;
					else cardApp.isCardholderConfirmation = false;

				}
			}catch(Exception e){Log.d("EMVClass", e.toString());}

			// If parsing throws after the service call, the exception is only logged and the
			// service's return code is still returned. If the call itself never returns a code, -1
			// is returned.
			return (short)ret;
		}

		/**
		 * Sends the chosen application index as 4 bytes big-endian and returns the service code
		 * narrowed to short.
		 */
		public final short txnFinalSelection(int appSelected)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnFinalSelection");
			short ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = (byte)(appSelected>>24);
				buf[iOffset++] = (byte)(appSelected>>16);
				buf[iOffset++] = (byte)(appSelected>>8);
				buf[iOffset++] = (byte)appSelected;
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = (short)mService.txnFinalSelection(buf);

				iOffset = 0 + 0;iLen = 0;
				iOffset += iLen;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				ret = (short)ret;  

			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return ret;
		}

		/**
		 * Sends appIdx then maxDirEntrySize, an 8-byte payload. On success dirEntryLen bytes are
		 * copied into dirEntry, which must be at least that large.
		 */
		public final short txnCandidateDirEntry(EMVCandidateDirEntry candidateDirEntry)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCandidateDirEntry");
			int ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = (byte)(candidateDirEntry.appIdx>>24);
				buf[iOffset++] = (byte)(candidateDirEntry.appIdx>>16);
				buf[iOffset++] = (byte)(candidateDirEntry.appIdx>>8);
				buf[iOffset++] = (byte)candidateDirEntry.appIdx;
				buf[iOffset++] = (byte)(candidateDirEntry.maxDirEntrySize>>24);
				buf[iOffset++] = (byte)(candidateDirEntry.maxDirEntrySize>>16);
				buf[iOffset++] = (byte)(candidateDirEntry.maxDirEntrySize>>8);
				buf[iOffset++] = (byte)candidateDirEntry.maxDirEntrySize;
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = mService.txnCandidateDirEntry(buf);

				iOffset = 0 + 0;iLen = 0;
				iOffset += iLen;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				if(ret==0) 
				{
					// OUTPUT //
					candidateDirEntry.dirEntryLen = 0;
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
					candidateDirEntry.dirEntryLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);
					// A zero length leaves dirEntry unchanged and only dirEntryLen is updated.
					if(candidateDirEntry.dirEntryLen > 0)
					{
						System.arraycopy(buf, iOffset, candidateDirEntry.dirEntry, 0, candidateDirEntry.dirEntryLen);
						iOffset += candidateDirEntry.dirEntryLen;
					}

				}
			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return (short)ret;
		}

		/**
		 * Sends the caller's buffer capacity, and on success copies rspBufLen reply bytes into
		 * rspBuf, which must hold that many.
		 */
		public final short txnPSERsp(EMVTxnPSERsp pseRsp)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnPSERsp");
			int ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = (byte)(pseRsp.maxRspBufSize>>24);
				buf[iOffset++] = (byte)(pseRsp.maxRspBufSize>>16);
				buf[iOffset++] = (byte)(pseRsp.maxRspBufSize>>8);
				buf[iOffset++] = (byte)pseRsp.maxRspBufSize;
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = mService.txnPSERsp(buf);

				iOffset = 0 + 0;iLen = 0;
				iOffset += iLen;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				if(ret==0) 
				{
					// OUTPUT //
					pseRsp.rspBufLen = 0;
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
					pseRsp.rspBufLen += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);
					// A zero length leaves rspBuf unchanged.
					if(pseRsp.rspBufLen > 0)
					{
						System.arraycopy(buf, iOffset, pseRsp.rspBuf, 0, pseRsp.rspBufLen);
						iOffset += pseRsp.rspBufLen;
					}

				}
			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return (short)ret;
		}

		/**
		 * Sent through SrvcDispatchPacker under command id 0x1003 instead of a length-prefixed
		 * buffer. The packer does its own framing.
		 */
		public final int secureDataEncryptInfoSet(EMVSecureDataInfo info)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "secureDataEncryptInfoSet(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			// 0x0E010001 is returned only if nothing later assigns ret. An exception while packing
			// or sending gives 0x0E010002, and one while unpacking gives 0x0E010003.
			int ret = 0x0E010001;
			int inId = 0x1003;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = (byte)(info.version >>  24);
				data[iReadIndex++] = (byte)(info.version >>  16);
				data[iReadIndex++] = (byte)(info.version >>  8);
				data[iReadIndex++] = (byte)(info.version);

				// Every field is one byte except version and the key set and index values, which
				// are 4 bytes big-endian. With version below 3 and ICVLen 0 the payload is 21
				// bytes, and with ICVLen 8 it is 29.
				data[iReadIndex++] = (byte)info.keyType;

				data[iReadIndex++] = (byte)(info.cipherKeySet >>  24);
				data[iReadIndex++] = (byte)(info.cipherKeySet >>  16);
				data[iReadIndex++] = (byte)(info.cipherKeySet >>  8);
				data[iReadIndex++] = (byte)(info.cipherKeySet);

				data[iReadIndex++] = (byte)(info.cipherKeyIndex >>  24);
				data[iReadIndex++] = (byte)(info.cipherKeyIndex >>  16);
				data[iReadIndex++] = (byte)(info.cipherKeyIndex >>  8);
				data[iReadIndex++] = (byte)(info.cipherKeyIndex);

				data[iReadIndex++] = (byte)info.cipherMethod;

				// ICVLen is sent as one byte and exactly that many bytes are copied from ICV,
				// which must hold at least ICVLen bytes.
				data[iReadIndex++] = (byte)info.ICVLen;
				if(info.ICVLen > 0){
					System.arraycopy(info.ICV, 0, data, iReadIndex, info.ICVLen);
					iReadIndex += info.ICVLen;
				}

				data[iReadIndex++] = (byte)info.checksumType;

				data[iReadIndex++] = (byte)info.paddingMethod;

				data[iReadIndex++] = (byte)info.LRCIncluded;

				data[iReadIndex++] = (byte)info.SS_ESIncluded;

				data[iReadIndex++] = (byte)info.isKSNFixed;

				// This fixed 0x01 byte holds its position in the layout. Moving or dropping it
				// shifts every later field.
				data[iReadIndex++] = (byte)0x01;

				// Versions 3 and up append the MAC block: 17 bytes plus macICVLen. Older versions
				// send none of these fields.
				if(info.version >= 3)
				{
					data[iReadIndex++] = (byte)info.derivedKeyUsage;

					data[iReadIndex++] = (byte)info.derivedKeyType;

					data[iReadIndex++] = (byte)info.macPara;

					data[iReadIndex++] = (byte)(info.macCipherKeySet >>  24);
					data[iReadIndex++] = (byte)(info.macCipherKeySet >>  16);
					data[iReadIndex++] = (byte)(info.macCipherKeySet >>  8);
					data[iReadIndex++] = (byte)(info.macCipherKeySet);

					data[iReadIndex++] = (byte)(info.macCipherKeyIndex >>  24);
					data[iReadIndex++] = (byte)(info.macCipherKeyIndex >>  16);
					data[iReadIndex++] = (byte)(info.macCipherKeyIndex >>  8);
					data[iReadIndex++] = (byte)(info.macCipherKeyIndex);

					data[iReadIndex++] = (byte)info.macCipherMethod;

					data[iReadIndex++] = (byte)info.macICVLen;
					if(info.macICVLen > 0){
						System.arraycopy(info.macICV, 0, data, iReadIndex, info.macICVLen);
						iReadIndex += info.macICVLen;
					}

					data[iReadIndex++] = (byte)info.macIsKSNFixed;

					data[iReadIndex++] = (byte)info.macDerivedKeyUsage;

					data[iReadIndex++] = (byte)info.macDerivedKeyType;
				}

				// A non-zero result from pack is returned as it is, and nothing is sent.
				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				// The packed request was copied over data, so unpack reads the service's reply
				// from that same array.
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						// From here ret is the service's own result code rather than a transport
						// status.
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = 0x0E010002;
				else if( iErrorNode == 2 )
					ret = 0x0E010003;
			}
			return ret;
		}

		/**
		 * The payload is type (1), length (4), then the data. whitelistData must hold at least
		 * whitelistDataLen bytes, and at most 2039 fit after the 9 bytes of header and fields.
		 */
		public final short whitelistSet(byte type,byte[] whitelistData,int whitelistDataLen)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "whitelistSet");
			short ret = -1;
			try
			{
				byte[] buf = new byte[2048];
				int iOffset = 4 + 0;
				int iLen = 0;
				// INPUT //
				buf[iOffset++] = type;
				buf[iOffset++] = (byte)(whitelistDataLen>>24);
				buf[iOffset++] = (byte)(whitelistDataLen>>16);
				buf[iOffset++] = (byte)(whitelistDataLen>>8);
				buf[iOffset++] = (byte)whitelistDataLen;
				if(whitelistDataLen > 0)
				{
					System.arraycopy(whitelistData, 0, buf, iOffset, whitelistDataLen);
					iOffset += whitelistDataLen;
				}
				// For a 100-byte whitelist the payload length is 1 + 4 + 100 = 105.
				iLen = iOffset - 4;
				buf[0] = (byte)(iLen>>24);
				buf[1] = (byte)(iLen>>16);
				buf[2] = (byte)(iLen>>8);
				buf[3] = (byte)iLen;

				ret = (short)mService.whitelistSet(buf);

				iOffset = 0 + 0;iLen = 0;
				iOffset += iLen;
				iLen = 0;
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<24);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<16);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<8);
				iLen+=(EMVTool.UnsignedConverter.unsignedByteToInt(buf[iOffset++])<<0);  
				ret = (short)ret;  

			}catch(Exception e){Log.d("EMVClass", e.toString());}

			return ret;
		}

		/**
		 * Uses command id 0x1002, shared with the three masking calls. The first payload byte
		 * picks the operation, and here it is 0x00.
		 */
		public final int setMaskChar(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "setMaskChar(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = 0x0E010001;
			int inId = 0x1002;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = padChar;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = (byte)0x00;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = 0x0E010002;
				else if( iErrorNode == 2 )
					ret = 0x0E010003;
			}
			return ret;
		}

		public final int maskPANDigits1To6(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "maskPANDigits1To6(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = 0x0E010001;
			int inId = 0x1002;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = padChar;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = 0x0E010002;
				else if( iErrorNode == 2 )
					ret = 0x0E010003;
			}
			return ret;
		}

		public final int maskPANDigits13To16(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "maskPANDigits13To16(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = 0x0E010001;
			int inId = 0x1002;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = (byte)0x02;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = padChar;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = 0x0E010002;
				else if( iErrorNode == 2 )
					ret = 0x0E010003;
			}
			return ret;
		}

		public final int maskEXPDigits1To4(byte padChar)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "maskEXPDigits1To4(DP)");

			byte[] data = new byte[2048];

			int iErrorNode = 0;
			int iReadIndex = 0;
			int dataIndex = 0;
			int dataSet = 0;
			SrvcDispatchPacker ipcDispPacker = new SrvcDispatchPacker();
			int ret = 0x0E010001;
			int inId = 0x1002;

			try
			{
				iErrorNode = 1;
				iReadIndex = 0;

				// pack data
				data[iReadIndex++] = (byte)0x03;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x00;
				data[iReadIndex++] = (byte)0x01;
				data[iReadIndex++] = padChar;

				ret = ipcDispPacker.pack(inId, data, iReadIndex);
				if( ret == 0 && ipcDispPacker.getPackLen() > 0 )
				{
					// copy back the packed data
					System.arraycopy(ipcDispPacker.getPackBuf(), 0, data, 0, ipcDispPacker.getPackLen());
					// send the packed request to the service
					ret = mService.serviceDispatch(data);
				}
				if( ret == 0 )
				{
					iErrorNode = 2;

					ret = ipcDispPacker.unpack(ret, data);
					if( ret == 0 )
					{
						ret = ipcDispPacker.getReturnCode();
						// get data
						if( ipcDispPacker.getDataLen() > 0 )
						{
							dataIndex = ipcDispPacker.getDataIndex();
							dataSet = 1;
						}
					}
				}
			}
			catch(Exception e){ 
				Log.d("EMVClass", e.toString());
				if( iErrorNode == 1 )
					ret = 0x0E010002;
				else if( iErrorNode == 2 )
					ret = 0x0E010003;
			}
			return ret;
		}
	}
}

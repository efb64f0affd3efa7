package CTOS;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVPINTimeout;
import android.binder.aidl.IEMVAPI;
import android.util.Log;

public class CtEMV
{
	/**
	 * Each method builds a request in a 2048-byte buffer and wraps it with SrvcDispatchPacker
	 * under its own service key. It then sends the request over the AIDL service and parses the
	 * reply out of the same buffer.
	 */
	private class EMVClass {

		/**
		 * While this is null, every call throws inside the try and returns 234946562.
		 */
		private IEMVAPI mService = null;
		
		/**
		* To set the PIN entry timeout
		*
		* @param dataPara PIN timeout settings
		*
		* @return Result code (0 means OK)
		*/					
		public final int setPINTimeoutINTERNAL(EMVPINTimeout dataPara)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "setPINTimeout(DP)");
			
			int iStep = -1;
			int iResultCode = 234946561;
			// The service key selects the remote operation. Each method uses a different key, and
			// it has to match what the service expects.
			int iSKey = 4115;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Only layout version 1 is accepted. Any other version returns 2 before anything is
			// packed or sent.
			if (dataPara.version != 1)
			{
				EMVTool.Debugger.addInt("EMVClass", "setPINTimeout, ver. Err", dataPara.version);
				return 2;
			}
			
			// Unpack
			bIsReturnStatus = false;			
			
			EMVTool.Debugger.addInt("EMVClass", "type", dataPara.type);
			EMVTool.Debugger.addInt("EMVClass", "status", dataPara.status);
			EMVTool.Debugger.addInt("EMVClass", "timeoutSec", dataPara.timeoutSec);			
			
			try
			{
				// Call AIDL
				iStep = 1;
				
				iIndex = 0;
				
				// Version
				pbCommPack[iIndex] = (byte)(dataPara.version >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 0); iIndex++;
				// Type
				pbCommPack[iIndex] = (byte)(dataPara.type); iIndex++;
				// Status
				pbCommPack[iIndex] = (byte)(dataPara.status); iIndex++;
				// Timeout Sec
				if (dataPara.timeoutSec < 0)
				{
					// A negative timeout is rejected with 2 before anything is sent. The bytes
					// already written are never dispatched.
					EMVTool.Debugger.addInt("EMVClass", "setPINTimeout, timeoutSec Err", dataPara.timeoutSec);
					return 2;
				}
				
				// Timeout Sec
				if (dataPara.timeoutSec > 0xFFFF)
				{
					// Values above 0xFFFF are clamped to 0xFFFF and the call still goes ahead. The
					// field is four bytes, but its top two are always zero, so 70000 is sent as 00
					// 00 FF FF.
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(0xFF); iIndex++;
					pbCommPack[iIndex] = (byte)(0xFF); iIndex++;
					EMVTool.Debugger.addInt("EMVClass", "setPINTimeout, timeoutSec Exceeds Max Value", dataPara.timeoutSec);
				}
				// Timeout Sec
				else
				{
					// The timeout is sent big-endian as a 16-bit value behind two zero bytes, so
					// 300 goes out as 00 00 01 2C.
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(0x00); iIndex++;
					pbCommPack[iIndex] = (byte)(dataPara.timeoutSec >> 8); iIndex++;
					pbCommPack[iIndex] = (byte)(dataPara.timeoutSec >> 0); iIndex++;					
				}
				
				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				// The packed frame is copied back over the request buffer. The service writes its
				// reply into that same array, and the reply is unpacked from it in place.
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					// Setting the step here means exceptions from this point on are reported as
					// unpack errors.
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					// On a successful unpack, the transport code is replaced by the remote
					// function's own return code, and that is what the caller receives.
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						// The data index is recorded only when the reply carries a payload.
						// Without one, the output fields keep their previous values.
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				// Exceptions are mapped by stage. A null mService or a failed dispatch gives
				// 234946562 (step 1), and a failure while unpacking or reading the reply gives
				// 234946563 (step 2).
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = 234946562;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = 234946563;
				}
			}
			
			return iResultCode;
		}
		
		public final int getPINTimeoutINTERNAL(EMVPINTimeout dataPara)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "getPINTimeout(DP)");
			
			int iStep = -1;
			int iResultCode = 234946561;
			// The request is only the version and the one-byte type, 5 bytes in all.
			int iSKey = 4116;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			if (dataPara.version != 1)
			{
				EMVTool.Debugger.addInt("EMVClass", "setPINTimeout, ver. Err", dataPara.version);
				return 2;
			}		
			
			// Unpack
			bIsReturnStatus = false;
			
			EMVTool.Debugger.addInt("EMVClass", "type", dataPara.type);			
			
			try
			{
				// Call AIDL
				iStep = 1;
				
				iIndex = 0;

				// Version
				pbCommPack[iIndex] = (byte)(dataPara.version >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataPara.version >> 0); iIndex++;
				
				// Type
				pbCommPack[iIndex] = (byte)(dataPara.type); iIndex++;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				// The output fields are written only when the reply carried data. On any failure
				// they keep the caller's values.
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					// Status is taken as a raw byte, unlike the timeout bytes below, which go
					// through unsigned conversion.
					dataPara.status = pbCommPack[iIndex]; iIndex++;
					dataPara.timeoutSec = 0;
					// The timeout is read as a full 32-bit big-endian value, although set only
					// ever sends 16 bits of it. 00 00 01 2C reads as 300.
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					dataPara.timeoutSec += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;					
					
					EMVTool.Debugger.addInt("EMVClass", "status", dataPara.status);
					EMVTool.Debugger.addInt("EMVClass", "timeoutSec", dataPara.timeoutSec);
				}			
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = 234946562;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = 234946563;
				}
			}
			
			return iResultCode;
		}		
		
		//Set candidate order for transactions.
		public final int preferredOrderSetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In preferredOrderSet(DP)");
			
			int iStep = -1;
			int iResultCode = 234946561;
			int iSKey = 4118;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
				
				// Data Len
				if(dataBuf.dataLen > 0)
				{
					// When dataLen is positive, a non-null buffer of at least dataLen bytes is
					// required. Otherwise the method returns before anything is sent. A dataLen of
					// 0 sends only the length.
					if(dataBuf.dataBuf == null)
					{
						return 235012097;
					}
					else if(dataBuf.dataBuf.length < dataBuf.dataLen)
					{
						return 235012098;
					}
				}
				
				// The length goes first as 4 bytes big-endian, so 10 is sent as 00 00 00 0A. The
				// payload must fit in the remaining 2044 bytes, or arraycopy throws and the pack
				// error is returned.
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen); iIndex++;
				
				if (dataBuf.dataLen > 0)
				{
					System.arraycopy(dataBuf.dataBuf, 0, pbCommPack, iIndex, dataBuf.dataLen);
					iIndex += dataBuf.dataLen;
				}

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = 234946562;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = 234946563;
				}
			}
			
			return iResultCode;
		}
		
		//Get candidate order for transactions
		public final int preferredOrderGetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In preferredOrderGet(DP)");
			
			int iStep = -1;
			int iResultCode = 234946561;
			// The request carries no payload; the packer is given a length of 0.
			int iSKey = 4119;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					
					// Data Len
					dataBuf.dataLen = 0;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;
					
					// Data Content
					dataBuf.dataBuf = new byte[dataBuf.dataLen];
					
					if (dataBuf.dataLen > 0)
					{
						System.arraycopy(pbCommPack, iIndex, dataBuf.dataBuf, 0, dataBuf.dataLen);
						iIndex += dataBuf.dataLen;
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = 234946562;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = 234946563;
				}
			}
			
			return iResultCode;
		}
		
		//Application filtering parameters.
		public final int appFilteringParaSetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In appFilteringParaSet(DP)");
			
			int iStep = -1;
			int iResultCode = 234946561;
			int iSKey = 4120;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
	
				// Data Len
				if(dataBuf.dataLen > 0)
				{
					if(dataBuf.dataBuf == null)
					{
						return 235012097;
					}
					else if(dataBuf.dataBuf.length < dataBuf.dataLen)
					{
						return 235012098;
					}
				}
				
				// The same layout as the preferred order set applies: a 4-byte big-endian length,
				// followed by dataLen bytes of payload.
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataLen); iIndex++;
				
				if (dataBuf.dataLen > 0)
				{
					System.arraycopy(dataBuf.dataBuf, 0, pbCommPack, iIndex, dataBuf.dataLen);
					iIndex += dataBuf.dataLen;
				}

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = 234946562;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = 234946563;
				}
			}
			
			return iResultCode;
		}
		
		//Get application filtering parameter.
		public final int appFilteringParaGetINTERNAL(EMVByteBufData dataBuf)
		{
			EMVTool.Debugger.c_addStr("EMVClass", "In appFilteringParaGet(DP)");
			
			int iStep = -1;
			int iResultCode = 234946561;
			int iSKey = 4121;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
				
				// Data Content
				if(dataBuf.dataBuf == null)
				{
					// A null buffer is replaced by a 1024-byte array. The array's length, not
					// dataLen, is sent as the capacity: a 512-byte array goes out as 00 00 02 00.
					dataBuf.dataBuf = new byte[1024];
				}
				
				// Data Len
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length >> 24); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length >> 16); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length >> 8); iIndex++;
				pbCommPack[iIndex] = (byte)(dataBuf.dataBuf.length); iIndex++;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					
					// Data Len
					dataBuf.dataLen = 0;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					dataBuf.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;
					
					// Data Content
					dataBuf.dataBuf = new byte[dataBuf.dataLen];
					
					if (dataBuf.dataLen > 0)
					{
						System.arraycopy(pbCommPack, iIndex, dataBuf.dataBuf, 0, dataBuf.dataLen);
						iIndex += dataBuf.dataLen;
					}
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = 234946562;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = 234946563;
				}
			}
			
			return iResultCode;
		}

		private int acqCandidateNum = 0;
		//Card acquisition: reads the number of candidates found.
		public final int txnCardAcquisitionReadINTERNAL()
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCardAcquisitionRead(DP)");
			
			int iStep = -1;
			int iResultCode = 234946561;
			int iSKey = 4122;
			byte[] pbCommPack = new byte[2048];
			byte[] pbCommUnpack = null;
			int iPackLen = 0;
			int iUnpackLen = 0;
			int iIndex = 0;
			boolean bIsReturnStatus = false;
			int iDataIndex = 0;			
			SrvcDispatchPacker clsSrvcDispatchPacker = new SrvcDispatchPacker();
			
			// Unpack
			bIsReturnStatus = false;
	
			try
			{
				// Call AIDL
				iStep = 1;
				iIndex = 0;
				
				// Reset
				acqCandidateNum = 0;

				// Pack
				iResultCode = clsSrvcDispatchPacker.pack(iSKey, pbCommPack, iIndex);
	
				if (iResultCode == 0 && clsSrvcDispatchPacker.getPackLen() > 0)
				{
					System.arraycopy(clsSrvcDispatchPacker.getPackBuf(), 0, pbCommPack, 0, clsSrvcDispatchPacker.getPackLen());
					iResultCode = mService.serviceDispatch(pbCommPack);
				}
				
				// Unpack
				if (iResultCode == 0)
				{
					iStep = 2;
					
					// Get Unpack Buffer
					iResultCode = clsSrvcDispatchPacker.unpack(iResultCode,pbCommPack);
					
					if (iResultCode == 0)
					{
						// The Result Code of Function.
						iResultCode = clsSrvcDispatchPacker.getReturnCode();
						
						if (clsSrvcDispatchPacker.getDataLen() > 0)
						{
							iDataIndex = clsSrvcDispatchPacker.getDataIndex();
							bIsReturnStatus = true;
						}
					}
				}
				
				if (bIsReturnStatus)
				{
					iIndex = iDataIndex;
					
					// Data
					acqCandidateNum = 0;
					// The candidate count is a 4-byte big-endian value, so 00 00 00 03 means three
					// candidates.
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 24; iIndex++;
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 16; iIndex++;
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 8; iIndex++;
					acqCandidateNum += (EMVTool.UnsignedConverter.unsignedByteToInt(pbCommPack[iIndex])) << 0; iIndex++;
				}
			}
			catch (Exception e)
			{
				Log.d("EMVClass", e.toString());
				if (iStep == 1)
				{
					// Pack / Call AIDL
					iResultCode = 234946562;
				}
				else if (iStep == 2)
				{
					// Unpack
					iResultCode = 234946563;
				}
			}
			
			return iResultCode;
		}
		//Get Candidate Number found in Card Acquisition.
		public final int txnCardAcquisitionAppNumGetINTERNAL()
		{
			EMVTool.Debugger.c_addStr("EMVClass", "txnCardAcquisitionAppNumGet");
			
			return acqCandidateNum;
		}
	}
}

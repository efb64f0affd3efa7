package CTOS;
import CTOS.emv.TlvData;
import CTOS.emv.TlvDataArray;
import android.binder.aidl.IEMVAPI;
import android.util.Log;

public class CtEMV 
{
	/**
	 * Holds the local PIN-pad settings and builds the request frames sent to the EMV service
	 * through mService. The PIN-pad setters only change fields here and never call the service.
	 */
	private class EMVClass             //包含各式功能
    {
			// PIN sound: 0 = disabled, 1 = enabled
			private int pinSound;

			private byte pinPadRandom;
			private byte pinPadMoving;
			private int pinPadStyle;

			// 3 = BER-TLV packing, otherwise fixed 2-byte tag / 2-byte length
			private byte bTagMode;

        private IEMVAPI mService = null;


        /**
         * Defaults are sound off, random pad on, moving pad off, pad style 2, and fixed 2-byte tag
         * mode.
         */
        public EMVClass() {
        	
        	pinSound = 0;
        	
        	pinPadRandom = 1;
        	pinPadMoving = 0;
        	pinPadStyle = 2;
        	
        	bTagMode = 0;
        }


		/**
		 * Set one or more tags in the application configuration record
		 *
		 * @param tagsArr					Tag IDs
		 * @param tagsLen					Number of bytes in tagsArr
		 * @param num						Number of entries in tlvDatas
		 * @param tlvDatas					Tag data to set
		 *
		 * @return 0 on success, 517 if packing a TLV fails, otherwise an error code
		 */
		public int appConfigSetINTERNAL( byte[] tagsArr, byte tagsLen, byte num, TlvData[] tlvDatas )
		{
			Log.d("EMVClass", "appConfigSet");

			byte[] tmpTagsArr = new byte[2048];

			int index;
			// This value is returned only if the service call is never reached without an
			// exception. Every normal path overwrites it with the service result.
			int retval = 65535;
			
			// nat records the current stage, so the catch block can report where the failure
			// happened: 1 while packing, 3 during the service call, 2 after the call returns.
			int nat = -1;
			
			try
			{
				// 前 4 bytes 為長度欄位, 第 5 byte 為命令
				index = 5;
				
				nat = 1;
				
				// 加入TAG IDS
				tmpTagsArr[index++] = tagsLen;
				// A negative tagsLen or a short tagsArr makes this copy throw, which is reported
				// as 234946562.
				System.arraycopy( tagsArr, 0, tmpTagsArr, index, tagsLen );
				index += tagsLen;
				
				// 先保留TAG DATA長度欄位
				int tagDataIndex = index;
				// Reserves the 2-byte total TLV length. It is filled in after the loop, once the
				// size is known.
				index+= 2;
				int tagDataLen = 0;

				for(byte i=0;i < num;i++)//fetch all TLV_Datas members
				{
					// Mode 3 uses BER-TLV packing through TLV_Pack. Any other mode writes a 2-byte
					// tag, a 2-byte length and then len value bytes. The tag and length are
					// big-endian and cut to 16 bits.
					if ( bTagMode == 3 )
					{
						byte[] buff = new byte[256];
						int[] len = new int[1]; len[0] = 0;
						
						// One packed TLV must fit in 256 bytes. A packing failure aborts with 517
						// before anything is sent.
						int ret = EMVTool.TLV_Fun.TLV_Pack( tlvDatas[i], buff, 0, len, 256 );
						if ( ret != 0 )
						{
							EMVTool.Debugger.addInt("EMVClass", "TLV Pack Failed", ret);
							return 517;
						}
						
						System.arraycopy( buff, 0, tmpTagsArr, index, len[0] );
						index += len[0];
						tagDataLen += len[0];
					} else
					{
						//1.TAG
						tmpTagsArr[index++] = (byte)(tlvDatas[i].tag>>8);
						tagDataLen++;
						
						tmpTagsArr[index++] = (byte)(tlvDatas[i].tag);
						tagDataLen++;
						
						//2.LEN
						tmpTagsArr[index++] = (byte)(tlvDatas[i].len>>8);
						tagDataLen++;
						
						tmpTagsArr[index++] = (byte)(tlvDatas[i].len);
						tagDataLen++;
						
						//3.VALUE
						System.arraycopy( tlvDatas[i].value, 0, tmpTagsArr, index, tlvDatas[i].len );
						index += tlvDatas[i].len;
						tagDataLen += tlvDatas[i].len;
					}
				}
				
				// Writes the total into the reserved slot, big-endian and cut to 16 bits. Anything
				// past the 2048-byte frame has already thrown by this point.
				tmpTagsArr[tagDataIndex] = (byte)(tagDataLen>>8);
				tmpTagsArr[tagDataIndex+1] = (byte)tagDataLen;
				
				// Example: tagsLen 2 and one fixed-mode TLV with a 3-byte value. index goes
				// 5→6→8→10→17, so packLen is 13 and the TLV total is 7.
				int packLen = index - 4;	// 扣掉最前面 4 bytes長度欄位
				tmpTagsArr[0] = (byte)(packLen>>24);
				tmpTagsArr[1] = (byte)(packLen>>16);
				tmpTagsArr[2] = (byte)(packLen>>8);
				tmpTagsArr[3] = (byte)packLen;
				
				// 設定
				tmpTagsArr[4] = 0;
				
				// If mService is still null, the call throws and the result is reported as
				// 234946570.
				nat = 3;
				retval = mService.appTagsSet(tmpTagsArr);
				nat = 2;
			}
			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
					return 234946562;
				else if ( nat == 2 )
					return 234946563;
				else if ( nat == 3 )
	            return 234946570;
	        }
	
	        return retval;
    }


        /**
		 * Read the requested application configuration tags
		 *
		 * @param tagSets					Tag IDs
		 * @param tagNum					Number of bytes in tagSets
		 * @param tlvDataArray				Receives the tag data; its version is sent with the request
		 * @return 0 on success, 517 if parsing a TLV fails, otherwise an error code
		 */
		public int appConfigGetExINTERNAL(byte[] tagSets, byte tagNum, TlvDataArray tlvDataArray)
		{
			Log.d("EMVClass", "appConfigGetEx");

			byte[] tmpTagsArr = new byte[2048];
			int index;	
			int retval = 65535;
			
			int nat = -1;
			
			try
			{
				// 加入TAG IDS (前 4 bytes 為長度欄位)
				index = 4;
				// The read request has no command byte. Its layout is a length field, the tag
				// count, the tag IDs and the 4-byte version. Example: 3 tag bytes give a packLen
				// of 1+3+4 = 8.
				nat = 1;
				
				tmpTagsArr[index++] = tagNum;
				System.arraycopy( tagSets, 0, tmpTagsArr, index, tagNum );
				index += tagNum;
				
				// 加入TAG DATA的VERSION
				tmpTagsArr[index++] = (byte)(tlvDataArray.version>>24);
				tmpTagsArr[index++] = (byte)(tlvDataArray.version>>16);
				tmpTagsArr[index++] = (byte)(tlvDataArray.version>>8);
				tmpTagsArr[index++] = (byte)tlvDataArray.version;
				
				int packLen = index - 4;	// 扣掉最前面 4 bytes長度欄位
				tmpTagsArr[0] = (byte)(packLen>>24);
				tmpTagsArr[1] = (byte)(packLen>>16);
				tmpTagsArr[2] = (byte)(packLen>>8);
				tmpTagsArr[3] = (byte)packLen;
				
				nat = 3;
				
				// The response is read back from the same buffer the request was sent in.
				retval = mService.appTagsGetEx(tmpTagsArr);
				nat = 2;

	            if ( retval == 0 )
	            {		            
					// The response starts with a 4-byte length, followed by a 4-byte big-endian
					// entry count and then the entries. A parse overrun here is reported as
					// 234946563.
					index = 0;
					
					int tagDataLen = 0;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 24;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 16;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
					tagDataLen += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
	
					// 讀取TAG DATA個數
					tlvDataArray.tlvDataNum = 0;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 24;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 16;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
					tlvDataArray.tlvDataNum += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
					
					EMVTool.Debugger.addInt( "EMVClass", "tlvDataArray.tlvDataNum", tlvDataArray.tlvDataNum );
					
					// Any entries this call had already filled are replaced by a new array sized
					// from the response count.
					tlvDataArray.tlvData = new TlvData[tlvDataArray.tlvDataNum];
	
					// 將全部TAG DATA讀出來
	
					for ( int i = 0; i < tlvDataArray.tlvDataNum; i++ )
					{
						tlvDataArray.tlvData[i] = new TlvData();
						// Every returned entry is marked version 1, whatever version was sent with
						// the request.
						tlvDataArray.tlvData[i].version = 1;
						
						if ( bTagMode == 3 )
						{
							int[] len = new int[1]; len[0] = 0;
							// TLV_GetTLV fills tlvData[i] and reports the number of bytes it
							// consumed in len[0]. That count advances the cursor.
							int ret = EMVTool.TLV_Fun.TLV_GetTLV( tmpTagsArr, index, tlvDataArray.tlvData, i, len );						
	                	
							if ( ret != 0 )
							{
								EMVTool.Debugger.addInt("EMVClass", "Get TLV Failed", ret);
	                		    return 517;
							}
	
							index += len[0];
						} else
						{							
							// Fixed mode mirrors the set layout: a 2-byte tag, a 2-byte length and
							// then the value.
							tlvDataArray.tlvData[i].tag = 0;
							tlvDataArray.tlvData[i].tag += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
							tlvDataArray.tlvData[i].tag += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
							
							tlvDataArray.tlvData[i].len = 0;
							tlvDataArray.tlvData[i].len += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 8;
							tlvDataArray.tlvData[i].len += EMVTool.UnsignedConverter.unsignedByteToInt(tmpTagsArr[index++]) << 0;
							
							tlvDataArray.tlvData[i].value = new byte[tlvDataArray.tlvData[i].len];
							
							System.arraycopy( tmpTagsArr, index, tlvDataArray.tlvData[i].value, 0, tlvDataArray.tlvData[i].len );
							index += tlvDataArray.tlvData[i].len;
						}					
					}
	            }
	        }
	        catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
					return 234946562;
				else if ( nat == 2 )
					return 234946563;
				else if ( nat == 3 )
	            return 234946570;
	        }

	        return retval;
		}


		/**
		 * Delete one or more tags from the application configuration record
		 *
		 * @param tagSet					Tag IDs
		 * @param tagsLen					Number of bytes in tagSet
		 * @param num						Number of entries in tlvData
		 * @param tlvData					Tags to delete
		 *
		 * @return 0 on success, 517 if a tag length is not supported, otherwise an error code
		 */
		public int appConfigDeleteINTERNAL( byte[] tagSet, byte tagsLen, byte num, int[] tlvData )
		{
			Log.d("EMVClass", "appConfigDelete");

			byte[] tmpTagsArr = new byte[2048];

			int index;
			int retval = 65535;
			
			int nat = -1;
			
			try
			{
				// 前 4 bytes 為長度欄位, 第 5 byte 為命令
				index = 5;
				
				nat = 1;
				
				// 加入TAG IDS
				tmpTagsArr[index++] = tagsLen;
				System.arraycopy( tagSet, 0, tmpTagsArr, index, tagsLen );
				index += tagsLen;
				
				// 先保留TAG DATA長度欄位
				int tagDataIndex = index;
				index+= 2;
				int tagDataLen = 0;

				for(byte i=0; i < num ;i++)
				{
					if ( bTagMode == 3 )
					{
						// In mode 3 the tag is written in its own byte count, from 1 to 4 bytes,
						// high byte first. Example: a 2-byte tag gives the bytes (tag>>8) and then
						// tag. Any other length aborts with 517 and nothing is sent.
						int len = EMVTool.TLV_Fun.TLV_GetTagLen( tlvData[i] );
						
						if ( len == 1 )
						{
							tmpTagsArr[index++] = (byte)tlvData[i];
							tagDataLen++;
						} else if ( len == 2 )
						{
							tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]);
							tagDataLen++;
						} else if ( len == 3 )
						{
							tmpTagsArr[index++] = (byte)(tlvData[i]>>16);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]);
							tagDataLen++;
						} else if ( len == 4 )
						{
							tmpTagsArr[index++] = (byte)(tlvData[i]>>24);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]>>16);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
							tagDataLen++;
							tmpTagsArr[index++] = (byte)(tlvData[i]);
							tagDataLen++;
						} else
						{
							EMVTool.Debugger.addInt("EMVClass", "Tag not support", len);
							return 517;
						}
					} else
					{
						// Fixed mode sends only the low 16 bits of each tag.
						tmpTagsArr[index++] = (byte)(tlvData[i]>>8);
						tagDataLen++;
						
						tmpTagsArr[index++] = (byte)(tlvData[i]);
						tagDataLen++;
					}
				}
				
				tmpTagsArr[tagDataIndex] = (byte)(tagDataLen>>8);
				tmpTagsArr[tagDataIndex+1] = (byte)tagDataLen;
				
				int packLen = index - 4;	// 扣掉最前面 4 bytes長度欄位
				tmpTagsArr[0] = (byte)(packLen>>24);
				tmpTagsArr[1] = (byte)(packLen>>16);
				tmpTagsArr[2] = (byte)(packLen>>8);
				tmpTagsArr[3] = (byte)packLen;
				
				// 刪除
				tmpTagsArr[4] = 1;
				
				// Deletion uses the same service call as setting. Only command byte 1 at offset 4
				// tells them apart.
				nat = 3;
				retval = mService.appTagsSet(tmpTagsArr);
				nat = 2;

	        }
	        catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
					return 234946562;
				else if ( nat == 2 )
					return 234946563;
				else if ( nat == 3 )
	            return 234946570;
	        }
				
	        return retval;
	}

        /**
         * Delete all data from the application configuration record
         * 
         * @return 0 on success, otherwise an error code
         */
        public int appConfigDeleteAllINTERNAL()
        {
        	Log.d("EMVClass", "appConfigDeleteAll");
        	
        	 byte[] tmpTagsArr = new byte[2048];
             int index;
             
             int retval = 65535;
             
             int nat = -1;
        	
             try
	         {
	        	index = 0;
				
	        	// The 4 counted bytes are the command byte and three zero bytes, so the whole
	        	// frame is 8 bytes.
	        	int packLen = 4;	// 扣掉最前面 4 bytes長度欄位
	        	tmpTagsArr[index++] = (byte)(packLen>>24);
	        	tmpTagsArr[index++] = (byte)(packLen>>16);
	        	tmpTagsArr[index++] = (byte)(packLen>>8);
	        	tmpTagsArr[index++] = (byte)packLen;
	        	
	        	// 刪除TAG DATABASE
	        	tmpTagsArr[index++] = 2;
	        	tmpTagsArr[index++] = 0;
	        	tmpTagsArr[index++] = 0;
	        	tmpTagsArr[index++] = 0;
	        	
				nat = 3;
				retval = mService.appTagsSet(tmpTagsArr);
				nat = 2;
	         }
             catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
					return 234946562;
				else if ( nat == 2 )
					return 234946563;
				else if ( nat == 3 )
                 return 234946570;
        	
             }

             return retval;
        }


        /**
         * Sends a frame the caller has already built, unchanged. The caller must include the
         * length field and command byte. A frame longer than 2048 bytes throws, and any exception
         * returns -1. The service result is cut to a short.
         */
        public final short appTagsSetSERIAL(byte[] tags) {

            Log.d("EMVClass", "appTagsSet2");
            byte[] tErr = new byte[2048];
            short retval = -1;
            try{
                System.arraycopy(tags,0,tErr,0,tags.length);
                int iAppTagsSetRet = mService.appTagsSet(tErr);
                retval = (short)iAppTagsSetRet;
            }
            catch(Exception e){
                Log.d("EMVClass", e.toString());
            }
            return retval;
        }


        /**
         * Set the partial transaction type
         * @param nType			Partial transaction type
         * @return 0 on success, otherwise an error code
         */
        public final int partialTransactionSetINTERNAL( int nType )
        {
        	// Sends a 4-byte big-endian type through the service dispatcher as request 4106. The
        	// packed frame is copied back over data before it is sent.
        	EMVTool.Debugger.c_addStr("EMVClass", "partialTransactionSet(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
			
        	int nat = -1;
        	
        	byte[] data = new byte[2048];
        	
        	// Placeholder result that pack overwrites straight away.
        	int rtn = 234946561;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nat = 1;
	  			
				int index = 0;
				
				// 加入TYPE
				data[index++] = (byte)(nType>>24);
				data[index++] = (byte)(nType>>16);
				data[index++] = (byte)(nType>>8);
				data[index++] = (byte)(nType>>0);		// nType
				dataLen = index;
      			
      			// 組數據 (partial transaction set service)
      			rtn = srvc.pack( 4106, data, dataLen );
      			
      			// If packing fails, its nonzero result is returned and nothing is dispatched.
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可已傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nat = 2;
      				
      				// The response comes back in data. A zero dispatch result only means the
      				// transport worked, so the service's own return code becomes the result.
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						index = srvc.getDataIndex();
      					}
      				}
      			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				// Exceptions from the dispatch call fall under stage 1 here, so they are reported
				// as 234946562.
				if ( nat == 1 )
                rtn = 234946562;
            else if ( nat == 2 )
                rtn = 234946563;
	        }
	        
	        return rtn;
        }


        /**
         * Get the partial transaction type
         * @return The current partial transaction type, or an error code
         */
        public final int partialTransactionGetINTERNAL( )
        {
        	EMVTool.Debugger.c_addStr("EMVClass", "partialTransactionGet(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
			
        	int retval = -1;
        	
        	// Same dispatcher exchange as the setter, using request 4107 with no payload.
        	int nat = -1;

        	byte[] data = new byte[2048];
        	
        	int index = 0;
        	
        	int rtn = 234946561;
        	int dataLen = 0;
        	
        	boolean hasData = false;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nat = 1;
      			
      			// 組數據 (partial transaction get service)
      			rtn = srvc.pack( 4107, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可以傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nat = 2;
      				
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						index = srvc.getDataIndex();
      						hasData = true;
      					}
      				}
      			}
  				
  				// 擷取資料
  				if ( hasData )
  				{
  					// On success the decoded type itself is returned, not 0. If the service sent
  					// no data, its return code is returned instead.
  					if ( rtn == 0 )
  					{
						retval = 0; //init
							
						// Rebuilds the type from 4 big-endian bytes at the data index the unpacker
						// reports.
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 24;
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 16;
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 8;
						retval += EMVTool.UnsignedConverter.unsignedByteToInt(data[index++]) << 0;
						EMVTool.Debugger.addInt("EMVClass", "Type", retval);
						rtn = retval;
  					} else
  						EMVTool.Debugger.addInt( "EMVClass", "intRtn", rtn );
  				}
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
					rtn = 234946562;
				else if ( nat == 2 )
					rtn = 234946563;
	        }
	        
	        return rtn;
        }

        /**
         * Retrieve the last transaction error status
         * @return The service's return code, or an error code
         */
        public final int getLastErrorINTERNAL( )
        {
        	// Request 4108 with no payload. The result is the service's return code, or a stage
        	// error code.
        	EMVTool.Debugger.c_addStr("EMVClass", "getLastError(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nat = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = 234946561;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nat = 1;
      			
      			// 組數據 (last error service)
      			rtn = srvc.pack( 4108, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可已傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nat = 2;
      				
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
      				}
      			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
                rtn = 234946562;
            else if ( nat == 2 )
                rtn = 234946563;
	        }
	        
	        return rtn;
        }

        /**
         * Enable NULL (zero length) PIN
         * 
         * @return 0 on success, otherwise an error code
         */
        public final int enableNullPININTERNAL()
        {
        	// Request 4110 with no payload. It has the same result rules as getLastErrorINTERNAL.
        	EMVTool.Debugger.c_addStr("EMVClass", "enableNullPIN(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nat = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = 234946561;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nat = 1;
      			
      			// 組數據 (enable null PIN service)
      			rtn = srvc.pack( 4110, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
    				// 取得可已傳給SERVICE DISPACHER的數據
    				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
    				
    				// 發送並或得回來的數據
  					rtn = mService.serviceDispatch(data);
      			}
      			
    			// 取得命令回傳OK (但要看 unpack 後的結果)
    			if ( rtn == 0 )
    			{
    				nat = 2;
    				
    				rtn = srvc.unpack( rtn, data );
    				
    				if ( rtn == 0 )
    				{
    					rtn = srvc.getReturnCode();
    					
    					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
    				}
    			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
                rtn = 234946562;
            else if ( nat == 2 )
                rtn = 234946563;
	        }
	        
	        return rtn;
        }

        /**
         * Disable NULL (zero length) PIN
         * 
         * @return 0 on success, otherwise an error code
         */
        public final int disableNullPININTERNAL( )
        {
        	// Request 4111 with no payload. It has the same result rules as getLastErrorINTERNAL.
        	EMVTool.Debugger.c_addStr("EMVClass", "disableNullPIN(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nat = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = 234946561;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nat = 1;
      			
      			// 組數據 (disable null PIN service)
      			rtn = srvc.pack( 4111, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
    				// 取得可已傳給SERVICE DISPACHER的數據
    				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
    				
    				// 發送並或得回來的數據
  					rtn = mService.serviceDispatch(data);
      			}
      			
    			// 取得命令回傳OK (但要看 unpack 後的結果)
    			if ( rtn == 0 )
    			{
    				nat = 2;
    				
    				rtn = srvc.unpack( rtn, data );
    				
    				if ( rtn == 0 )
    				{
    					rtn = srvc.getReturnCode();
    					
    					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
    				}
    			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
                rtn = 234946562;
            else if ( nat == 2 )
                rtn = 234946563;
	        }
	        
	        return rtn;
        }

        /**
         * Enable PIN input sound
         * 
         * @return 0
         */
        public final int enablePINSoundINTERNAL( )
        {
        	// Only stored locally. The service is not contacted, and the call always returns 0.
        	pinSound = 1;
        	
	        return 0;
        }


   /**
         * Disable PIN input sound
         * 
         * @return 0
         */
        public final int disablePINSoundINTERNAL( )
        {
        	pinSound = 0;
        	
	        return 0;
        }


        /**
         * Enable random virtual PIN pad
         * 
         * @return 0
         */
        public final int enableRandomVirtualPININTERNAL( )
        {
        	pinPadRandom = 1;
        	
	        return 0;
        }


        /**
         * Disable random virtual PIN pad
         * 
         * @return 0
         */
        public final int disableRandomVirtualPININTERNAL( )
        {
        	pinPadRandom = 0;
        	
	        return 0;
        }


        /**
         * Enable moving virtual PIN pad
         * 
         * @return 0
         */
        public final int enableMovingVirtualPININTERNAL( )
        {
        	pinPadMoving = 1;
        	
	        return 0;
        }


        /**
         * Disable moving virtual PIN pad
         * 
         * @return 0
         */
        public final int disableMovingVirtualPININTERNAL( )
        {
        	pinPadMoving = 0;
        	
	        return 0;
        }


        /**
         * Set the virtual PIN pad style
         * 
         * @param id new virtual PIN pad style, 1 or 2 (default 2)
         * @return 0 on success, 2 if the style is invalid
         */
        public final int setVirtualPINPadStyleINTERNAL( int id )
        {
        	// Only styles 1 and 2 are accepted. Any other id returns 2 and keeps the current
        	// style.
        	if ( id != 1 
        		&& id != 2 )
        	{
        		EMVTool.Debugger.addInt("EMVClass", "setVirtualPINPadStyle, invalid id!!", id);
        		
	        	return 2;
	        }
        	
        	EMVTool.Debugger.addInt("EMVClass", "setVirtualPINPadStyle, id", id);
        	
        	pinPadStyle = id;
        	
        	return 0;
        }


        /**
         * Get the current virtual PIN pad style
         * 
         * @return the current virtual PIN pad style
         */
        public final int getVirtualPINPadStyleINTERNAL( )
        {			
			return pinPadStyle;
        }


        /**
         * Cancel virtual PIN entry
         * 
         * @return 0 on success, otherwise an error code
         */
        public final int cancelVirtualPININTERNAL( )
        {
        	// Request 4112 with no payload. It has the same result rules as the other dispatcher
        	// calls.
        	EMVTool.Debugger.c_addStr("EMVClass", "cancelVirtualPIN(DP)");
        	
        	// (1)產生 packet
		    // (2)與 service dispacher 溝通
        	
        	int nat = -1;

        	byte[] data = new byte[2048];
        	
        	int rtn = 234946561;
        	int dataLen = 0;
        	
        	SrvcDispatchPacker srvc = new SrvcDispatchPacker();
        	
  			try
  			{
  				nat = 1;
      			
      			// 組數據 (cancel virtual PIN service)
      			rtn = srvc.pack( 4112, data, dataLen );
      			
      			if ( rtn == 0 && srvc.getPackLen() > 0 )	// 有數據格式
      			{
      				// 取得可已傳給SERVICE DISPACHER的數據
      				System.arraycopy( srvc.getPackBuf(), 0, data, 0, srvc.getPackLen() );
      				
      				// 發送並或得回來的數據
      				rtn = mService.serviceDispatch(data);
      			}
      			
      			// 取得命令回傳OK (但要看 unpack 後的結果)
      			if ( rtn == 0 )
      			{
      				nat = 2;
      				
      				rtn = srvc.unpack( rtn, data );
      				
      				if ( rtn == 0 )
      				{
      					rtn = srvc.getReturnCode();
      					
      					if ( srvc.getDataLen() > 0 )	// 有回傳數據
      					{
      						dataLen = srvc.getDataIndex();
      					}
      				}
      			}
  				
  			}
  			catch ( Exception e )
			{
				Log.d("EMVClass", e.toString());
				if ( nat == 1 )
                rtn = 234946562;
            else if ( nat == 2 )
                rtn = 234946563;
	        }
	        
	        return rtn;
        }
}

}

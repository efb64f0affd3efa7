/*
 * Supplies static helpers for EMV data: hex and byte conversion, Log.d wrappers, and a BER-TLV
 * encoder and decoder, plus an instance callback that logs raw debug messages. TLV_Pack and
 * TLV_GetTLV both call TLV_GetTagLen to decide how many tag bytes to handle. Both return 0 or a
 * d_TLV_ code and report the bytes written or consumed through the one-element array iBufLenRef.
 */
package CTOS;

import CTOS.emv.TlvData;

import android.util.Log;

class EMVTool implements CtEMV.IEventDebugMsg {

    
    
    public static class Converter
    {
        /**
         * Each character pair is parsed base 16 and narrowed to a byte, so "9F02" gives {0x9F,
         * 0x02} with 0x9F stored as -97; non-hex text throws NumberFormatException.
         */
        public static byte[] hexString2ByteArray(String sHex)
        {
            // a trailing odd character is ignored
            byte[] alRet = new byte[sHex.length() / 2];

            for (int i = 0; i < alRet.length; i++)
            {
                String sTmp = sHex.substring(2 * i, 2 * i + 2);
                alRet[i] = (byte) Integer.parseInt(sTmp, 16);
            }

            return alRet;
        }
        
        /**
         * Writes two lowercase hex digits per byte for the first count bytes of bBuf.
         */
        public static String byteArray2HexString(byte[] bBuf, int count)
        {
            StringBuffer sBuf = new StringBuffer();
            int iByte;

            for (int i = 0; i < count; i++)
            {
                // convert byte to unsigned value
                iByte = bBuf[i];
                // Adding 256 undoes Java's signed byte, so -97 prints as "9f"; the zero added
                // below keeps two digits, so 10 prints as "0a".
                if (iByte < 0)
                {
                    iByte += 256;
                }
                if (iByte < 16)
                {
                    sBuf.append("0");
                }
                sBuf.append(Integer.toHexString(iByte));
            }
            return sBuf.toString();
        }
        
        /**
         * Gives the same output for bBuf[offset] through bBuf[offset+length-1], a range that must
         * lie inside the array.
         */
        public static String byteArray2HexString(byte[] bBuf, int offset, int length)
        {
            StringBuffer sBuf = new StringBuffer();
            int iByte;

            for (int i = offset; i < (length+offset); i++)
            {
                // convert byte to unsigned value
                iByte = bBuf[i];
                if (iByte < 0)
                {
                    iByte += 256;
                }
                if (iByte < 16)
                {
                    sBuf.append("0");
                }
                sBuf.append(Integer.toHexString(iByte));
            }
            return sBuf.toString();
        }

        public static boolean byte2Boolean(byte bValue) {
            if (bValue == 0x00) 
                return false;
            else 
                return true;
        }
    }

    public static class UnsignedConverter
    {
        public static int unsignedByteToInt(byte b) {
            return b & 0xFF;
        }
    }
    
    public static class Debugger
    {
        //-- utility --
        public static void addStr(String tag, String text) {
            Log.d(tag, text);
        }

        /**
         * The ANSI escape sequences switch the text to bright yellow and then reset it; they only
         * show as colour where a terminal interprets them.
         */
        public static void c_addStr(String tag, String text) {
            Log.d(tag, "\033[093m " + text + " \033[0m");
        }

        /**
         * %X prints negative values as unsigned, so byte -1 logs as "-1 (0xFF b)"; the short and
         * int overloads pad to 4 and 8 digits.
         */
        public static void addInt(String tag, String name, byte iValue) {
            Log.d(tag, "[" + name + "] " + String.format("%d (0x%02X b)",iValue,iValue));
        }

        public static void addInt(String tag, String name, short iValue) {
            Log.d(tag, "[" + name + "] " + String.format("%d (0x%04X s)",iValue,iValue));
        }

        public static void addInt(String tag, String name, int iValue) {
            Log.d(tag, "[" + name + "] " + String.format("%d (0x%08X l)",iValue,iValue));
        }

        public static void addHex(String tag, String name, byte[] hex, int len) {
            Log.d(tag, name + " : " + EMVTool.Converter.byteArray2HexString(hex,len).toUpperCase());
        }
        public static void addHex(String tag, String name, byte[] hex, int offset, int len) {
            Log.d(tag, name + " : " + EMVTool.Converter.byteArray2HexString(hex,offset,len).toUpperCase());
        }
    }
    
    /**
     * Logs the first iMsgLen bytes decoded as UTF-8; a bad length or a decode error is caught and
     * logged, and 0 is returned either way.
     */
    @Override
    public int eventDebugMsg(byte[] sMsg, int iMsgLen) {
        try {
            byte[] sBufDbg = new byte[iMsgLen];
            System.arraycopy(sMsg, 0 , sBufDbg, 0, iMsgLen);
            EMVTool.Debugger.addStr("EMVDBGMSG", new String(sBufDbg,"UTF-8"));
        } catch (Exception ex) {
            Log.d("EMVDBGMSG", "debug log exception : " + ex.toString());
        }
        return 0x00;
    }
    
    public static class TLV_Fun {
        
        /**
         * The error codes lie above 0xFF, apart from the valid tag lengths 1 to 4 and the success
         * value 0.
         */
        public static final int d_TLV_E_TAGLEN_LARGER_THAN_SUPPORT = 0x101;
        public static final int d_TLV_E_LENLEN_LARGER_THAN_SUPPORT = 0x102;
        public static final int d_TLV_PACK_BUF_OVERFLOW            = 0x108;
        

        /**
         * A first byte of 0xDF always reads sBuf[offset+1], so that byte must exist; a tag longer
         * than 4 bytes returns the tag-length error instead of a length.
         */
        public static int TLV_GetTagLen(byte[] sBuf, int offset) {
            int iTagLen = 0;
            
            // DF Cx and DF E1 are fixed at two bytes; otherwise the second byte's high bit would
            // make the general branch read more bytes.
            if ((sBuf[offset] == (byte)0xDF && (sBuf[offset+1] & (byte)0xF0) == (byte)0xC0))
            {
                iTagLen = 2;
            }
            else if (sBuf[offset] == (byte)0xDF && sBuf[offset+1] == (byte)0xE1)
            {
                iTagLen = 2;
            }
            else if ((sBuf[offset] & 0x1F) == 0x1F)                   // low 5 bits set: subsequent tag bytes follow
            {
                iTagLen = 1;
                // Bytes with bit 8 set continue the tag, and the byte after them ends it, hence
                // the ++ below; 9F 02 gives 1, runs no loop, then gives 2.
                while ((sBuf[offset + iTagLen] & (byte)0x80) == (byte)0x80) // check if next is 1xxx xxxx
                {
                    iTagLen++;
                }
                if (++iTagLen > 4)  return d_TLV_E_TAGLEN_LARGER_THAN_SUPPORT;
            }
            else
            {
                iTagLen = 1;
            }
            return iTagLen;
        }      
        
        /**
         * Splits iTag into big-endian bytes without its leading zero bytes and reuses the buffer
         * parser; 0x9F02 becomes 9F 02 00 00 and yields 2.
         */
        public static int TLV_GetTagLen(int iTag) {
            byte[] sBuf = new byte[4];

            if ((iTag >>> 24) > 0) {
                sBuf[0] = (byte) (iTag >> 24); sBuf[1] = (byte) (iTag >> 16);
                sBuf[2] = (byte) (iTag >>  8); sBuf[3] = (byte) (iTag >>  0);
            } else if ((iTag >>> 16) > 0) {                
                sBuf[0] = (byte) (iTag >> 16); sBuf[1] = (byte) (iTag >>  8);
                sBuf[2] = (byte) (iTag >>  0); 
            } else if ((iTag >>> 8) > 0) {
                sBuf[0] = (byte) (iTag >> 8); 
                sBuf[1] = (byte) (iTag >> 0);
            } else {
                sBuf[0] = (byte) (iTag >> 0);
            }
            
            return TLV_GetTagLen(sBuf, 0);
        }

        /**
         * maxLen is compared with the absolute end position in sBuf, bufOffset included. Example:
         * tag 0x9F02 with 6 value bytes writes 9F 02 06 and then the value, and iBufLenRef[0]
         * becomes 9.
         */
        public static int TLV_Pack(TlvData sTlvDat, byte[] sBuf, int bufOffset, int[] iBufLenRef, int maxLen) {
            int len = bufOffset;
            int iTagLen = TLV_GetTagLen(sTlvDat.tag);
            if (iTagLen == 1) {
                sBuf[len++] = (byte) (sTlvDat.tag >> 0);
            } else if (iTagLen == 2) {
                sBuf[len++] = (byte) (sTlvDat.tag >> 8);
                sBuf[len++] = (byte) (sTlvDat.tag >> 0);
            } else if (iTagLen == 3) {
                sBuf[len++] = (byte) (sTlvDat.tag >> 16);
                sBuf[len++] = (byte) (sTlvDat.tag >>  8);
                sBuf[len++] = (byte) (sTlvDat.tag >>  0);                
            } else if (iTagLen == 4) {
                sBuf[len++] = (byte) (sTlvDat.tag >> 24);
                sBuf[len++] = (byte) (sTlvDat.tag >> 16);
                sBuf[len++] = (byte) (sTlvDat.tag >>  8);
                sBuf[len++] = (byte) (sTlvDat.tag >>  0);
            } else {
                return d_TLV_E_TAGLEN_LARGER_THAN_SUPPORT;
            }
            
            // A length up to 127 takes one byte; 128 to 255 takes 0x81 plus one byte, so 200
            // becomes 81 C8; up to 65535 takes 0x82 and two bytes.
            if( sTlvDat.len <= 127 ) {              // 0x7F
                sBuf[len++] = (byte)(sTlvDat.len >> 0);
            } else if( sTlvDat.len <= 255 ) {       // 0xFF
                sBuf[len++] = (byte)0x81;
                sBuf[len++] = (byte)(sTlvDat.len >> 0);
            } else if( sTlvDat.len <= 65535 ) {     // 0xFFFF
                sBuf[len++] = (byte)0x82;
                sBuf[len++] = (byte)(sTlvDat.len >> 8);
                sBuf[len++] = (byte)(sTlvDat.len >> 0);
            } else {
                return d_TLV_E_LENLEN_LARGER_THAN_SUPPORT; 
            }
            
            //-- check if overflow --
            if( (len + sTlvDat.len) > maxLen ) return d_TLV_PACK_BUF_OVERFLOW;
            
            // Reached only when the whole TLV fits within maxLen; on overflow the tag and length
            // are already in sBuf and iBufLenRef is unchanged. value must hold at least len bytes.
            System.arraycopy(sTlvDat.value, 0, sBuf, len, sTlvDat.len);
            len += sTlvDat.len;

            iBufLenRef[0] = len - bufOffset;            
            return 0;
        }
        
        /**
         * Fills the existing, non-null sTlvDat[tlvIdx]; adding iBufLenRef[0] to bufOffset reaches
         * the next TLV. Example: 5A 08 followed by 8 bytes gives tag 0x5A, len 8 and 10 bytes
         * consumed.
         */
        public static int TLV_GetTLV(byte[] sBuf, int bufOffset, TlvData[] sTlvDat, int tlvIdx, int[] iBufLenRef) {
	    
            int idx = bufOffset;
            int iTagLen = 0;
            byte bLenLen = 0;
            
            iTagLen = TLV_GetTagLen(sBuf,idx);
            
            // The tag bytes are joined big-endian as unsigned values, so 9F 02 gives 0x9F02, the
            // form TLV_Pack takes.
            sTlvDat[tlvIdx].tag = 0;            
            if (iTagLen == 1) {
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 0);
            } else if (iTagLen == 2) {
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 8);
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 0);
            } else if (iTagLen == 3) {
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 16);
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 8);
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 0);                
            } else if (iTagLen == 4) {
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 24);
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 16);
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 8);
                sTlvDat[tlvIdx].tag += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 0);
            } else {
                return d_TLV_E_TAGLEN_LARGER_THAN_SUPPORT;
            }            
            
            //-- get len --
            bLenLen = (byte) (sBuf[idx] & (byte) 0x80);
            // A clear high bit means this byte is the length itself; 0x81 and 0x82 announce one or
            // two length bytes, so 82 01 2C gives 300.
            sTlvDat[tlvIdx].len = 0;
            if (bLenLen == 0x00) {
                sTlvDat[tlvIdx].len += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 0);
            } else if ((sBuf[idx] & 0x7F) == 0x01) {
                idx++;
                sTlvDat[tlvIdx].len += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 0);
            } else if ((sBuf[idx] & 0x7F) == 0x02) {
                idx++;
                sTlvDat[tlvIdx].len += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 8);
                sTlvDat[tlvIdx].len += (UnsignedConverter.unsignedByteToInt(sBuf[idx++]) << 0);
            } else {
                return d_TLV_E_LENLEN_LARGER_THAN_SUPPORT;
            }

            //-- get value --
            sTlvDat[tlvIdx].value = new byte[sTlvDat[tlvIdx].len];
            // The value gets a new array of exactly len bytes, which sBuf must hold from idx
            // onward.
            System.arraycopy(sBuf, idx, sTlvDat[tlvIdx].value, 0, sTlvDat[tlvIdx].len);
            idx += sTlvDat[tlvIdx].len;
            
            iBufLenRef[0] = idx - bufOffset;
            
            return 0;
        }
        
    }

}

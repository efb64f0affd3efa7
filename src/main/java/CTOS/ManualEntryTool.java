/*
 * Static helpers turn hex strings into bytes and back and write strings, integers and hex dumps to
 * Log.d. The hex-dump loggers build their text through Converter and uppercase it, and no class
 * keeps state.
 */
package CTOS;

import android.util.Log;

class ManualEntryTool {

    public static class Converter {

        public static byte[] hexString2ByteArray(String sHex){
            // a trailing odd character is ignored
            byte[] alRet = new byte[sHex.length() / 2];

            for (int i = 0; i < alRet.length; i++) {
                String sTmp = sHex.substring(2 * i, 2 * i + 2);
                alRet[i] = (byte) Integer.parseInt(sTmp, 16);
            }

            return alRet;
        }
        
        /**
         * Writes two lowercase hex digits per byte, adding 256 to negative bytes and a leading 0
         * below 16, so -97 becomes "9f" and 10 becomes "0a".
         */
        public static String byteArray2HexString(byte[] bBuf, int count){
            StringBuffer sBuf = new StringBuffer();
            int iByte;

            for (int i = 0; i < count; i++) {
                // convert byte to unsigned value
                iByte = bBuf[i];
                if (iByte < 0) {
                    iByte += 256;
                }
                if (iByte < 16) {
                    sBuf.append("0");
                }
                sBuf.append(Integer.toHexString(iByte));
            }
            return sBuf.toString();
        }
        
        /**
         * Covers bBuf[offset] through bBuf[offset+length-1], a range that must lie inside the
         * array.
         */
        public static String byteArray2HexString(byte[] bBuf, int offset, int length){
            StringBuffer sBuf = new StringBuffer();
            int iByte;

            for (int i = offset; i < (length+offset); i++) {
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

        /**
         * Only 0x00 is false; every other value, negative ones too, is true.
         */
        public static boolean byte2Boolean(byte bValue) {
            if (bValue == 0x00) 
                return false;
            else 
                return true;
        }
    }

    public static class UnsignedConverter {
        public static int unsignedByteToInt(byte b) {
            return b & 0xFF;
        }
    }
    
    public static class Debugger {
        //-- utility --
        public static void addSTR(String tag, String text) {
            Log.d(tag, text);
        }
        /**
         * %02X sets only a minimum width, so 5 logs as "desc= 5, (0x05)" and 300 shows "(0x12C)";
         * negative ints print as eight hex digits.
         */
        public static void addINT(String tag,String desc,int val) {
            Log.d(tag, desc + String.format("= %d, (0x%02X)",val, val));
        }
        /**
         * Both hex loggers append the hex straight after name with no separator; addHEX also takes
         * a start offset.
         */
        public static void addHex (String tag, String name, byte[] hex, int len) {
            Log.d(tag, name + Converter.byteArray2HexString(hex,len).toUpperCase());
        }
        public static void addHEX (String tag,String name, byte[] hex, int offset, int len) {
            Log.d(tag, name + Converter.byteArray2HexString(hex,offset,len).toUpperCase());
        }
    }
    
}

/*
 * Static helpers convert between hex strings and byte arrays and log a buffer as hex, with no
 * shared state; the debug helper calls the converter and uppercases its lowercase output.
 */
package CTOS;

import android.util.Log;

class MSRTool {

    public static class Converter
    {
        /**
         * Each two-character pair is parsed base 16, so "0A1B" gives {0x0A, 0x1B}; non-hex
         * characters throw NumberFormatException.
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
        
        public static String byteArray2HexString(byte[] bBuf, int count)
        {
            StringBuffer sBuf = new StringBuffer();
            int iByte;

            for (int i = 0; i < count; i++)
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
     
    }

    public static class UnsignedConverter
    {
        /**
         * Masking with 0xFF turns a signed byte such as -1 into 255.
         */
        public static int unsignedByteToInt(byte b) {
            return b & 0xFF;
        }
    }
    
    public static class Debugger
    {
        /**
         * The name is joined directly to the hex with no separator, so it should carry its own,
         * such as "Track: ".
         */
        public static void addHex(String tag, String name, byte[] hex, int len) {
            Log.d(tag, name + Converter.byteArray2HexString(hex,len).toUpperCase());
        }
    }
    
}

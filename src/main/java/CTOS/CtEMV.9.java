package CTOS;
import android.binder.aidl.IEMVCallback;

public class CtEMV {

    private class EMVClass {

        /**
         * Binder callback stub. Each handler gets one byte array that carries the request in and
         * the reply back out, so the reply replaces the request in the caller's array.
         */
        class internalCallback extends IEMVCallback.Stub {

            @Override
            public int eventEMVCB_Fun_013(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_013 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    // The length prefix does not count itself, so the dump covers iInLen plus the
                    // 4 prefix bytes.
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_013 In", arg, iInLen + 4);

                    // Skips the 2-byte command code; it is not checked here.
                    iInStrPos += 2;

                    // Kernel ID and IC ID must be read before the reply is written, because the
                    // reply starts at offset 4 and overwrites the same array from there on.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_013, Rtn", iRet);

                    // Output: message total length (4 bytes), return code (2 bytes),
                    // two bytes from baOutTemp, output size (2 bytes), data
                    iTmp = 0x04;

                    // Return code, big-endian: 0xF0F0 becomes 0xF0, 0xF0 at offsets 4 and 5.
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    // baOutTemp is newly allocated and all zero, so offsets 6 and 7 are written as
                    // 0.
                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    // Output size, big-endian 16-bit from offsets 8 and 9, range 0 to 65535.
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 0);

                    // An output size above 64, the length of baOutTemp, makes arraycopy throw and
                    // the catch returns 0. So does a size that runs past the end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The stored length does not count the 4-byte prefix itself. With an output
                    // size of 0, iTmp ends at 10 and bytes 0 to 3 become 00 00 00 06.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);

                    // Dumps the whole reply, length prefix included.
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_013 Out", arg, iTmp+4);

                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_014(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_014 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_014 In", arg, iInLen + 4);
                    iInStrPos += 2;
                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_014, Rtn", iRet);
                    // Output: message total length (4 bytes), return code (2 bytes),
                    // two bytes from baOutTemp, output size (2 bytes), data
                    iTmp = 0x04;
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 0);
                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 06.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_014 Out", arg, iTmp+4);
                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_015(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_015 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_015 In", arg, iInLen + 4);
                    iInStrPos += 2;
                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_015, Rtn", iRet);
                    // Output: message total length (4 bytes), return code (2 bytes),
                    // two bytes from baOutTemp, output size (2 bytes), data
                    iTmp = 0x04;
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 0);
                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 06.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_015 Out", arg, iTmp+4);
                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_016(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_016 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_016 In", arg, iInLen + 4);
                    iInStrPos += 2;
                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_016, Rtn", iRet);
                    // Output: message total length (4 bytes), return code (2 bytes),
                    // two bytes from baOutTemp, output size (2 bytes), data
                    iTmp = 0x04;
                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 0);
                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 06.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);
                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_016 Out", arg, iTmp+4);
                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_017(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_017 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_017 In", arg, iInLen + 4);

                    iInStrPos += 2;

                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_017, Rtn", iRet);

                    // Output: message total length (4 bytes), return code (2 bytes),
                    // two bytes from baOutTemp, output size (2 bytes), data
                    iTmp = 0x04;

                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 0);

                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 06.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);

                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_017 Out", arg, iTmp+4);

                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }

            @Override
            public int eventEMVCB_Fun_018(byte[] arg) {
                EMVTool.Debugger.addStr("EMVClass", "eventEMVCB_Fun_018 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                int iRet = 0;
                try {
                    int iTmp = 0;
                    int iOutLen = 0;
                    int iInLen = 0;

                    byte[] baOutTemp = new byte[64];

                    int iInStrPos = 0;

                    long usKerID = 0;
                    long usICID = 0;

                    // Input: message total length (4 bytes), command code (2 bytes),
                    // kernel ID (4 bytes), IC ID (4 bytes)
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    iInLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_018 In", arg, iInLen + 4);

                    iInStrPos += 2;

                    // Read before any reply byte is written, since the reply overwrites arg from
                    // offset 4.
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usKerID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 24);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 16);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 8);
                    usICID += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iInStrPos++]) << 0);

                    iRet = 0xF0F0;
                    EMVTool.Debugger.addInt("EMVClass", "internalCB eventEMVCB_Fun_018, Rtn", iRet);

                    // Output: message total length (4 bytes), return code (2 bytes),
                    // two bytes from baOutTemp, output size (2 bytes), data
                    iTmp = 0x04;

                    arg[iTmp++] = (byte) (iRet >> 8);
                    arg[iTmp++] = (byte) (iRet >> 0);

                    arg[iTmp++] = (byte) (baOutTemp[0] >> 8);
                    arg[iTmp++] = (byte) (baOutTemp[1] >> 0);

                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 8);
                    iOutLen += (EMVTool.UnsignedConverter.unsignedByteToInt(arg[iTmp++]) << 0);

                    // Throws, and so returns 0, when the output size exceeds 64 or runs past the
                    // end of arg.
                    System.arraycopy(baOutTemp, 0, arg, iTmp, iOutLen);
                    iTmp += iOutLen;

                    // The length excludes its own 4 bytes; an output size of 0 gives 00 00 00 06.
                    iTmp -= 4;
                    arg[0] = (byte) (iTmp >> 24);
                    arg[1] = (byte) (iTmp >> 16);
                    arg[2] = (byte) (iTmp >> 8);
                    arg[3] = (byte) (iTmp >> 0);


                    EMVTool.Debugger.addHex("EMVClass", "internalCB eventEMVCB_Fun_018 Out", arg, iTmp+4);


                } catch (Exception e) {
                    EMVTool.Debugger.addStr("EMVClass", e.toString());
                    iRet = 0;
                }
                return iRet;
            }
        }
    }
}

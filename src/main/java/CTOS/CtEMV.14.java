package CTOS;

import CTOS.emv.CAPublicKey;
import CTOS.emv.CAPublicKeyEx;
import CTOS.emv.EMVApplicationPara;
import CTOS.emv.TlvData;
import CTOS.emv.TlvDataArray;
import android.binder.aidl.IEMVAPI;
import android.util.Log;

public class CtEMV {

    /**
     * Wraps calls to the IEMVAPI service. Each request is built in a 2048-byte buffer as a 4-byte
     * big-endian length followed by the payload. An exception is turned into a return code that
     * depends on how far the call had got.
     */
    private class EMVClass {

        /**
         * Must be assigned before any method is called. While it is null, every call throws inside
         * its try block and returns a phase error code; the SERIAL methods return -1 instead.
         */
        private IEMVAPI mService = null;
        /**
         * A value of 3 makes tag encoding and decoding go through EMVTool.TLV_Fun. Any other value
         * uses a fixed 2-byte tag and a 2-byte length.
         */
        private byte bTagMode = 0;

        /**
         * Sends a fixed seven-byte payload ending in bMask under function code 4098, and returns
         * the service's return code.
         */
        public final int maskCSCDigits1To3(byte bMask) {
            EMVTool.Debugger.c_addStr("EMVClass", "maskCSCDigits1To3(DP)");
            int nPackBufLen = 2048;
            byte[] pPackBuf = new byte[nPackBufLen];
            int dispatchError = -1;
            int processLocation = -1;
            int nFunctionPhase = 0;
            boolean bDispatchError = false;
            boolean bCompleteFunctionCall = false;
            SrvcDispatchPacker pack = new SrvcDispatchPacker();
            int ret = 234946561;
            int nFunctionCode = 4098;

            try {
                nFunctionPhase = 1;
                int pos = 0;
                pPackBuf[pos] = 4;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 0;
                pos += 1;
                pPackBuf[pos] = 1;
                pos += 1;
                pPackBuf[pos] = bMask;
                pos += 1;

                ret = pack.pack(nFunctionCode, pPackBuf, pos);
                if (ret == 0) {
                    if (pack.getPackLen() > 0) {
                        // serviceDispatch is given the packed frame in pPackBuf, and unpack then
                        // reads the reply from that same array.
                        System.arraycopy(pack.getPackBuf(), 0, pPackBuf, 0, pack.getPackLen());
                        ret = this.mService.serviceDispatch(pPackBuf);
                    }

                    if (ret == 0) {
                        // The phase is advanced before unpack, so an exception while parsing the
                        // reply yields 234946563 rather than 234946562.
                        nFunctionPhase = 2;
                        ret = pack.unpack(ret, pPackBuf);
                        if (ret == 0) {
                            ret = pack.getReturnCode();
                            if (pack.getDataLen() > 0) {
                                pos = pack.getDataIndex();
                                bCompleteFunctionCall = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = 234946562;
                } else if (nFunctionPhase == 2) {
                    ret = 234946563;
                }
            }

            return ret;
        }

        /**
         * Payload is a count byte, then one record per AID: length byte, AID bytes, ASI byte.
         * Example: two 7-byte AIDs give dataLen = 1 + 2 * (1 + 7 + 1) = 19.
         */
        public int applicationListSetINTERNAL(byte aidQty, EMVApplicationPara[] appList) {
            EMVTool.Debugger.c_addStr("EMVClass", "applicationListSet");
            int nPackBufLen = 2048;
            byte[] pPackBuf = new byte[nPackBufLen];
            int nFunctionPhase = 0;
            // nFunctionPhase never leaves 0 here, so any exception, such as a null entry or an aid
            // array shorter than aidLen, returns 65535.
            int ret = 65535;

            try {
                int pos = 4;
                // aidQty is signed. A count of 128 or more arrives negative, so the loop writes no
                // records while the count byte is still sent.
                pPackBuf[pos] = aidQty;
                pos += 1;
                for (byte i = 0; i < aidQty; i++) {
                    pPackBuf[pos] = appList[i].aidLen;
                    pos += 1;
                    System.arraycopy(appList[i].aid, 0, pPackBuf, pos, appList[i].aidLen);
                    pos += appList[i].aidLen;
                    pPackBuf[pos] = appList[i].asi;
                    pos += 1;
                }

                // The length header counts everything after its own four bytes.
                int dataLen = pos - 4;

                pPackBuf[0] = (byte) (dataLen >> 24);
                pPackBuf[1] = (byte) (dataLen >> 16);
                pPackBuf[2] = (byte) (dataLen >> 8);
                pPackBuf[3] = (byte) (dataLen >> 0);

                ret = mService.appListSet(pPackBuf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = 234946562;
                } else if (nFunctionPhase == 2) {
                    ret = 234946563;
                } else if (nFunctionPhase == 3) {
                    ret = 234946570;
                }
            }

            return ret;
        }

        /**
         * The caller supplies the whole frame, including the length header. Input longer than 2048
         * bytes throws and returns -1, and the service result is truncated to 16 bits.
         */
        public final short appListSetSERIAL(byte[] pAppListPara) {
            Log.d("EMVClass", "appListSet2");

            byte[] buf = new byte[2048];
            int ret = -1;
            int ret1 = -1;
            try {
                System.arraycopy(pAppListPara, 0, buf, 0, pAppListPara.length);

                ret = mService.appListSet(buf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        public int capkSetINTERNAL(byte[] rid, CAPublicKey capk) {
            EMVTool.Debugger.c_addStr("EMVClass", "capkSet");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int ret1 = 0;
            try {
                ret1 = 1;
                // Writing starts at 5 because byte 4 holds the action, written after the body. The
                // length at 0..3 includes that action byte. Example: modulusLen 128 and
                // exponentLen 1 end at pos 164, so dataLen = 160.
                int pos = 5;
                System.arraycopy(rid, 0, buf, pos, 5);
                pos += 5;
                buf[pos] = capk.index;
                pos += 1;
                // The modulus length takes two big-endian bytes and the exponent length takes one
                // byte.
                buf[pos] = (byte) (capk.modulusLen >> 8);
                pos += 1;
                buf[pos] = (byte) (capk.modulusLen >> 0);
                pos += 1;
                System.arraycopy(capk.modulus, 0, buf, pos, capk.modulusLen);
                pos += capk.modulusLen;
                buf[pos] = (byte) capk.exponentLen;
                pos += 1;
                System.arraycopy(capk.exponent, 0, buf, pos, capk.exponentLen);
                pos += capk.exponentLen;
                // The hash length is always sent as 20, so capk.hash must hold at least 20 bytes.
                // Otherwise arraycopy throws and 234946562 is returned.
                buf[pos] = 20;
                pos += 1;
                System.arraycopy(capk.hash, 0, buf, pos, 20);
                pos += 20;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);

                // action: set
                buf[4] = 0;

                // While capkSet runs, ret1 is 3, so an exception thrown by the service call maps
                // to 234946570.
                ret1 = 3;
                ret = mService.capkSet(buf);
                ret1 = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (ret1 == 1) {
                    ret = 234946562;
                } else if (ret1 == 2) {
                    ret = 234946563;
                } else if (ret1 == 3) {
                    ret = 234946570;
                }
            }
            return ret;
        }

        /**
         * Uses the same frame as capkSetINTERNAL with action 1: RID, index, then four zero bytes.
         * dataLen is always 11.
         */
        public int capkDeleteINTERNAL(byte[] rid, byte index) {
            EMVTool.Debugger.c_addStr("EMVClass", "capkDelete");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int ret1 = 0;
            try {
                ret1 = 1;
                int pos = 5;
                System.arraycopy(rid, 0, buf, pos, 5);
                pos += 5;
                buf[pos] = index;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);

                // action: delete one key
                buf[4] = 1;

                ret1 = 3;
                ret = mService.capkSet(buf);
                ret1 = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (ret1 == 1) {
                    ret = 234946562;
                } else if (ret1 == 2) {
                    ret = 234946563;
                } else if (ret1 == 3) {
                    ret = 234946570;
                }
            }
            return ret;
        }

        /**
         * Ten zero bytes stand where RID, index and padding go. That keeps dataLen at 11, the same
         * as a single delete.
         */
        public int capkDeleteAllINTERNAL() {
            EMVTool.Debugger.c_addStr("EMVClass", "capkDeleteAll");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int ret1 = 0;
            try {
                ret1 = 1;
                int pos = 5;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;
                buf[pos] = 0;
                pos += 1;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);

                // action: delete all keys
                buf[4] = 2;

                ret1 = 3;
                ret = mService.capkSet(buf);
                ret1 = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (ret1 == 1) {
                    ret = 234946562;
                } else if (ret1 == 2) {
                    ret = 234946563;
                } else if (ret1 == 3) {
                    ret = 234946570;
                }
            }
            return ret;
        }

        /**
         * Returns 522 without contacting the service when paraQty is not positive, paras is null,
         * or any of the first paraQty entries is null. Keys go out in batches of up to three. The
         * returned value comes from the last batch processed.
         */
        public int capkSetExINTERNAL(int paraQty, CAPublicKeyEx[] paras) {
            EMVTool.Debugger.c_addStr("EMVClass", "capkSetEx");
            int nPackBufLen = 2048;
            byte[] pPackBuf = new byte[nPackBufLen];
            int dispatchError = -1;
            int nFunctionPhase = 0;
            boolean bDispatchError = false;
            boolean bCompleteFunctionCall = false;
            SrvcDispatchPacker pack = new SrvcDispatchPacker();
            int ret = 234946561;
            int nFunctionCode = 4136;

            try {
                int k = 0;
                boolean bTransactionEnd = false;
                int nMaxSendNum = 3;

                if (paraQty <= 0 || paras == null) {
                    return 522;
                }

                for (int j = 0; j < paraQty; j++) {
                    if (paras[j] == null) {
                        return 522;
                    }
                }

                nFunctionPhase = 1;
                // keys are sent in batches of at most nMaxSendNum until one is rejected
                while ((k < paraQty) && (!bTransactionEnd)) {
                    byte sendNum = 0;
                    // Each batch rebuilds from byte 6 (length at 0..3, key count at 4..5). This
                    // overwrites both the previous batch and the packed frame left in the same
                    // buffer.
                    int pos = 6;

                    while ((k < paraQty) && (sendNum < nMaxSendNum)) {
                        // Each key takes 35 + modulusLen + exponentLen bytes. Example: three keys
                        // with a 248-byte modulus and a 3-byte exponent take 858 bytes, so pos
                        // ends at 864 and dataLen is 860.
                        pPackBuf[pos] = (byte) (paras[k].version >> 24);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].version >> 16);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].version >> 8);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].version >> 0);
                        pos += 1;
                        pPackBuf[pos] = paras[k].action;
                        pos += 1;
                        System.arraycopy(paras[k].rid, 0, pPackBuf, pos, 5);
                        pos += 5;
                        pPackBuf[pos] = paras[k].index;
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].modulusLen >> 8);
                        pos += 1;
                        pPackBuf[pos] = (byte) (paras[k].modulusLen >> 0);
                        pos += 1;
                        System.arraycopy(paras[k].modulus, 0, pPackBuf, pos, paras[k].modulusLen);
                        pos += paras[k].modulusLen;
                        pPackBuf[pos] = (byte) paras[k].exponentLen;
                        pos += 1;
                        System.arraycopy(paras[k].exponent, 0, pPackBuf, pos, paras[k].exponentLen);
                        pos += paras[k].exponentLen;
                        pPackBuf[pos] = 20;
                        pos += 1;
                        System.arraycopy(paras[k].hash, 0, pPackBuf, pos, 20);
                        pos += 20;

                        sendNum = (byte) (sendNum + 1);
                        k += 1;
                    }

                    // dataLen includes the two key-count bytes.
                    int dataLen = pos - 4;

                    pPackBuf[0] = (byte) (dataLen >> 24);
                    pPackBuf[1] = (byte) (dataLen >> 16);
                    pPackBuf[2] = (byte) (dataLen >> 8);
                    pPackBuf[3] = (byte) (dataLen >> 0);

                    pPackBuf[4] = (byte) (sendNum >> 8);
                    pPackBuf[5] = (byte) sendNum;

                    ret = pack.pack(nFunctionCode, pPackBuf, pos);
                    if (ret == 0) {
                        if (pack.getPackLen() > 0) {
                            System.arraycopy(pack.getPackBuf(), 0, pPackBuf, 0, pack.getPackLen());
                            ret = this.mService.serviceDispatch(pPackBuf);
                        }

                        if (ret == 0) {
                            nFunctionPhase = 2;
                            ret = pack.unpack(ret, pPackBuf);
                            if (ret == 0) {
                                ret = pack.getReturnCode();
                                // A nonzero service return code ends the loop. Keys from batches
                                // already accepted stay sent, since no request is made to revert
                                // them.
                                bTransactionEnd = ret != 0;
                                if (pack.getDataLen() > 0) {
                                    pos = pack.getDataIndex();
                                    bCompleteFunctionCall = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nFunctionPhase == 1) {
                    ret = 234946562;
                } else if (nFunctionPhase == 2) {
                    ret = 234946563;
                }
            }

            return ret;
        }

        /**
         * The caller supplies the whole frame. Input over 2048 bytes throws and returns -1, and
         * the result is truncated to 16 bits.
         */
        public final short capkSetSERIAL(byte[] ppCAPK) {
            Log.d("EMVClass", "capkSet2");

            byte[] buf = new byte[2048];
            int ret = -1;
            int ret1 = -1;
            try {
                System.arraycopy(ppCAPK, 0, buf, 0, ppCAPK.length);

                ret = mService.capkSet(buf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            return (short) ret;
        }

        /**
         * Frame: the 4-byte length is dataLen + 3, covering the action byte and the 2-byte inner
         * length. Then come the action byte, the inner length (dataLen) and the tag records.
         */
        public int terminalTagsSetINTERNAL(byte tagQty, TlvData[] tagData) {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalTagsSet");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int ret1 = 0;
            try {
                ret1 = 1;
                // Records start at 7, after the length, action and inner-length fields.
                int pos = 7;
                for (byte j = 0; j < tagQty; j++) {
                    if (bTagMode == 3) {
                        int nOutLen = 0;
                        // In mode 3 each tag is packed into a 256-byte scratch buffer. A packing
                        // failure returns 515 before anything is sent.
                        byte[] buffTLV = new byte[256];
                        int[] nTLVLen = new int[1];
                        nTLVLen[0] = 0;
                        int nRetCode = EMVTool.TLV_Fun.TLV_Pack(tagData[j], buffTLV, nOutLen, nTLVLen, 256);
                        if (nRetCode != 0) {
                            EMVTool.Debugger.addInt("EMVClass", "TLV Pack Failed", nRetCode);
                            return 515;
                        }

                        System.arraycopy(buffTLV, 0, buf, pos, nTLVLen[0]);
                        pos += nTLVLen[0];
                    } else {
                        // Outside mode 3, the low 16 bits of tag and len are written big-endian,
                        // and value must hold at least len bytes.
                        buf[pos] = (byte) (tagData[j].tag >> 8);
                        pos += 1;
                        buf[pos] = (byte) (tagData[j].tag >> 0);
                        pos += 1;
                        buf[pos] = (byte) (tagData[j].len >> 8);
                        pos += 1;
                        buf[pos] = (byte) (tagData[j].len >> 0);
                        pos += 1;
                        System.arraycopy(tagData[j].value, 0, buf, pos, tagData[j].len);
                        pos += tagData[j].len;
                    }
                }

                int dataLen = pos - 7;

                // Example outside mode 3: tags with 3 and 5 value bytes give dataLen = 7 + 9 = 16.
                // The outer length is then 19 and the inner length bytes are 0x00 0x10.
                buf[0] = (byte) (dataLen + 2 + 1 >> 24);
                buf[1] = (byte) (dataLen + 2 + 1 >> 16);
                buf[2] = (byte) (dataLen + 2 + 1 >> 8);
                buf[3] = (byte) (dataLen + 2 + 1 >> 0);

                // action: set tags
                buf[4] = 0;
                buf[5] = (byte) (dataLen >> 8);
                buf[6] = (byte) (dataLen >> 0);

                ret1 = 3;
                ret = mService.terminalTagsSet(buf);
                ret1 = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (ret1 == 1) {
                    ret = 234946562;
                } else if (ret1 == 2) {
                    ret = 234946563;
                } else if (ret1 == 3) {
                    ret = 234946570;
                }
            }
            return ret;
        }

        /**
         * Sends tlvDataArray.version and, on a zero result, parses the reply that the service
         * leaves in buf. tlvData is replaced by a new array sized from the reply.
         */
        public int terminalTagsGetExINTERNAL(TlvDataArray tlvDataArray) {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalTagsGetEx");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int pos = 0;
            int ret1 = 0;
            try {
                pos = 4;
                ret1 = 1;

                buf[pos] = (byte) (tlvDataArray.version >> 24);
                pos += 1;
                buf[pos] = (byte) (tlvDataArray.version >> 16);
                pos += 1;
                buf[pos] = (byte) (tlvDataArray.version >> 8);
                pos += 1;
                buf[pos] = (byte) (tlvDataArray.version >> 0);
                pos += 1;

                int dataLen = pos - 4;

                buf[0] = (byte) (dataLen >> 24);
                buf[1] = (byte) (dataLen >> 16);
                buf[2] = (byte) (dataLen >> 8);
                buf[3] = (byte) (dataLen >> 0);
                ret1 = 3;
                ret = mService.terminalTagsGetEx(buf);
                ret1 = 2;
                if (ret == 0) {
                    // response: 4-byte length, 4-byte tag count, then the tags
                    pos = 0;
                    int packLen = (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 24) + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 16) + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8) + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                    tlvDataArray.tlvDataNum = 0;
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 24);
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 16);
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8);
                    tlvDataArray.tlvDataNum += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                    EMVTool.Debugger.addInt("EMVClass", "tlvDataArray.tlvDataNum", tlvDataArray.tlvDataNum);

                    // The count comes from the reply. If its top byte is 0x80 or more the size is
                    // negative, and the allocation throws. Any such exception, including reading
                    // past 2048 bytes, returns 234946563 because ret1 is already 2.
                    tlvDataArray.tlvData = new TlvData[tlvDataArray.tlvDataNum];
                    for (int k = 0; k < tlvDataArray.tlvDataNum; k++) {
                        tlvDataArray.tlvData[k] = new TlvData();
                        // Every parsed entry is marked version 1 whatever version was requested.
                        tlvDataArray.tlvData[k].version = 1;

                        if (bTagMode == 3) {
                            int nOutLen = 0;
                            int[] nTLVLen = new int[1];
                            nTLVLen[0] = 0;
                            // TLV_GetTLV fills tlvData[k] from buf at pos and reports the bytes it
                            // consumed in nTLVLen[0]. On failure 515 is returned, and entries
                            // already parsed stay in tlvDataArray.
                            int nRetCode = EMVTool.TLV_Fun.TLV_GetTLV(buf, pos, tlvDataArray.tlvData, k, nTLVLen);
                            if (nRetCode != 0) {
                                EMVTool.Debugger.addInt("EMVClass", "Get TLV Failed", nRetCode);
                                return 515;
                            }

                            pos += nTLVLen[0];
                        } else {
                            tlvDataArray.tlvData[k].tag = 0;
                            tlvDataArray.tlvData[k].tag += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8);
                            tlvDataArray.tlvData[k].tag += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                            tlvDataArray.tlvData[k].len = 0;
                            tlvDataArray.tlvData[k].len += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 8);
                            tlvDataArray.tlvData[k].len += (EMVTool.UnsignedConverter.unsignedByteToInt(buf[(pos++)]) << 0);

                            tlvDataArray.tlvData[k].value = new byte[tlvDataArray.tlvData[k].len];

                            System.arraycopy(buf, pos, tlvDataArray.tlvData[k].value, 0, tlvDataArray.tlvData[k].len);

                            pos += tlvDataArray.tlvData[k].len;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (ret1 == 1) {
                    return 234946562;
                }
                if (ret1 == 2) {
                    return 234946563;
                }
                if (ret1 == 3) {
                    return 234946570;
                }
            }
            return ret;
        }

        /**
         * Same frame as terminalTagsSetINTERNAL with action 1. The records are tag numbers only,
         * with no lengths or values.
         */
        public int terminalConfigDeleteINTERNAL(byte tagQty, int[] tagList) {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalConfigDelete");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int ret1 = 0;
            try {
                ret1 = 1;
                int pos = 7;
                for (byte j = 0; j < tagQty; j++) {
                    if (bTagMode == 3) {
                        int nOutLen = 0;
                        // In mode 3 the tag's width comes from TLV_GetTagLen and its low bytes are
                        // written big-endian. For example, tag 0x9F1A at width 2 becomes 0x9F
                        // 0x1A. Any width outside 1..4 returns 515 before sending.
                        int nRetCode = EMVTool.TLV_Fun.TLV_GetTagLen(tagList[j]);
                        if (nRetCode == 1) {
                            buf[pos] = (byte) tagList[j];
                            pos += 1;
                        } else if (nRetCode == 2) {
                            buf[pos] = (byte) (tagList[j] >> 8);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 0);
                            pos += 1;
                        } else if (nRetCode == 3) {
                            buf[pos] = (byte) (tagList[j] >> 16);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 8);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 0);
                            pos += 1;
                        } else if (nRetCode == 4) {
                            buf[pos] = (byte) (tagList[j] >> 24);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 16);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 8);
                            pos += 1;
                            buf[pos] = (byte) (tagList[j] >> 0);
                            pos += 1;
                        } else {
                            EMVTool.Debugger.addInt("EMVClass", "Tag not support", nRetCode);
                            return 515;
                        }
                    } else {
                        // Outside mode 3 every tag takes exactly two bytes.
                        buf[pos] = (byte) (tagList[j] >> 8);
                        pos += 1;
                        buf[pos] = (byte) (tagList[j] >> 0);
                        pos += 1;
                    }
                }

                int dataLen = pos - 7;

                buf[0] = (byte) (dataLen + 2 + 1 >> 24);
                buf[1] = (byte) (dataLen + 2 + 1 >> 16);
                buf[2] = (byte) (dataLen + 2 + 1 >> 8);
                buf[3] = (byte) (dataLen + 2 + 1 >> 0);

                // action: delete listed tags
                buf[4] = 1;
                buf[5] = (byte) (dataLen >> 8);
                buf[6] = (byte) (dataLen >> 0);

                ret1 = 3;
                ret = mService.terminalTagsSet(buf);
                ret1 = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (ret1 == 1) {
                    ret = 234946562;
                } else if (ret1 == 2) {
                    ret = 234946563;
                } else if (ret1 == 3) {
                    ret = 234946570;
                }
            }
            return ret;
        }

        /**
         * No tag records, so dataLen is 0, the outer length is 3 and the inner length is 0.
         */
        public int terminalConfigDeleteAllINTERNAL() {
            EMVTool.Debugger.c_addStr("EMVClass", "terminalConfigDeleteAll");
            byte[] buf = new byte[2048];
            int ret = 65535;
            int ret1 = 0;
            try {
                ret1 = 1;
                int pos = 7;

                int dataLen = pos - 7;

                buf[0] = (byte) (dataLen + 2 + 1 >> 24);
                buf[1] = (byte) (dataLen + 2 + 1 >> 16);
                buf[2] = (byte) (dataLen + 2 + 1 >> 8);
                buf[3] = (byte) (dataLen + 2 + 1 >> 0);

                // action: delete all tags
                buf[4] = 2;
                buf[5] = (byte) (dataLen >> 8);
                buf[6] = (byte) (dataLen >> 0);

                ret1 = 3;
                ret = mService.terminalTagsSet(buf);
                ret1 = 2;
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (ret1 == 1) {
                    ret = 234946562;
                } else if (ret1 == 2) {
                    ret = 234946563;
                } else if (ret1 == 3) {
                    ret = 234946570;
                }
            }
            return ret;
        }

        /**
         * The caller supplies the whole frame. Input over 2048 bytes throws and returns -1, and
         * the result is truncated to 16 bits.
         */
        public final short terminalTagsSetSERIAL(byte[] ppTerminalTagList) {
            Log.d("EMVClass", "terminalTagsSet2");
            byte[] buf = new byte[2048];
            int ret = -1;
            int ret1 = -1;
            try {
                System.arraycopy(ppTerminalTagList, 0, buf, 0, ppTerminalTagList.length);

                ret = mService.terminalTagsSet(buf);
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
            }
            return (short) ret;
        }

    }
}

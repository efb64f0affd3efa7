package CTOS;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVCardAcquisitionData;
import CTOS.emv.EMVPrevSelErr;
import android.binder.aidl.IEMVAPI;
import android.util.Log;

public class CtEMV {
    /**
     * Each method builds a request payload in a 2048-byte buffer, frames it with
     * SrvcDispatchPacker under its own processing code, sends it through mService and parses the
     * reply from the same buffer. mService must be set before any call; if it is null, the
     * exception is caught in stage 1 and 234946562 is returned.
     */
    private class EMVClass {
        private IEMVAPI mService = null;

        private int acqCandidateNum = 0;
        private String mRtnString = null;

        /**
         * Fetches acquisition data for candidates 0 to acqCandidateNum-1, one service round trip
         * each, and fills acq in place; acq must hold at least acqCandidateNum entries. rtn is
         * overwritten for every candidate, so the result reflects only the last one. With no
         * candidates the default 234946561 is returned without any call.
         */
        public final int txnCardAcquisitionAppDataGetINTERNAL(EMVCardAcquisitionData [] acq) {

            EMVTool.Debugger.c_addStr("EMVClass", "txnCardAcquisitionAppDataGet(DP)");

            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            // default error code, kept when nothing overwrites it
            int rtn = 234946561;

            // 1. packing
            for(int i=0;i<acqCandidateNum;i++)
            {
                // Null slots get new objects so the caller's array holds the results afterwards.
                if(acq[i] == null)
                {
                    acq[i] = new EMVCardAcquisitionData();
                }



                byte[] in_pack_buf = new byte[2048];
                int in_pack_index = 0;

                boolean bRtnSuccess = false;
                SrvcDispatchPacker packer = new SrvcDispatchPacker();
                int nProcessingCode = 4124;

                try {
                    nSrvcErrSeq = 1;

                    // The request payload is a 2-byte big-endian candidate index, then the 4-byte
                    // mode 1. For i = 3 the six bytes are 00 03 00 00 00 01. Indexes above 65535
                    // keep only their low 16 bits.
                    in_pack_buf[in_pack_index++] = (byte) (i >> 8);
                    in_pack_buf[in_pack_index++] = (byte) (i >> 0);

                    int dataGetMode = 1;
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 24);
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 16);
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 8);
                    in_pack_buf[in_pack_index++] = (byte) (dataGetMode >> 0);

                    rtn = packer.pack(nProcessingCode, in_pack_buf, in_pack_index);
                    if (rtn == 0 && packer.getPackLen() > 0) {
                        // pack reads the payload from in_pack_buf, so the payload must be written
                        // before this call. The framed request then overwrites the buffer from
                        // offset 0.
                        System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                        // The reply is read back from this same array by unpack and by the payload
                        // parsing below, so the array passed here must be the one parsed
                        // afterwards.
                        rtn = mService.serviceDispatch(in_pack_buf);
                    }

                    // 2. un-packing (with post-service)
                    if (rtn == 0) {
                        // nSrvcErrSeq becomes 2 only after dispatch returned 0, so any failure
                        // before this point is reported as stage 1.
                        nSrvcErrSeq = 2;
                        rtn = packer.unpack(rtn, in_pack_buf);

                        if (rtn == 0) {
                            // From here rtn is the service's own return code. The payload is still
                            // parsed whenever data is present, even when that code is nonzero.
                            rtn = packer.getReturnCode();

                            if (packer.getDataLen() > 0) {
                                in_pack_index = packer.getDataIndex();
                                bRtnSuccess = true;
                            }
                        }
                    }

                    if(bRtnSuccess) {
                        int dataTotalLen = 0;

                        // The reply fields come in this order: a 4-byte total length (only
                        // logged), the TLV block with a 4-byte length, then aid, pan and
                        // issuerCountryCode, each with a 1-byte length (0 to 255). Each block
                        // starts where the previous one ended, so reordering any read shifts every
                        // later field. Example: bytes 00 00 01 0A read as 266.
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                        dataTotalLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                        EMVTool.Debugger.addInt("EMVClass", "dataTotalLen", dataTotalLen);

                        {// TLV
                            if(acq[i].tlv == null)
                            {
                                acq[i].tlv = new EMVByteBufData();
                            }

                            acq[i].tlv.dataLen = 0;
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                            acq[i].tlv.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].tlv.dataLen", acq[i].tlv.dataLen);
                            // dataBuf is always replaced by a new array of exactly dataLen bytes;
                            // a length of 0 gives an empty array.
                            acq[i].tlv.dataBuf = new byte[acq[i].tlv.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].tlv.dataBuf, 0, acq[i].tlv.dataLen);
                            in_pack_index += acq[i].tlv.dataLen;
                        }

                        {// aid
                            if(acq[i].aid == null)
                            {
                                acq[i].aid = new EMVByteBufData();
                            }

                            acq[i].aid.dataLen = 0;
                            acq[i].aid.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].aid.dataLen", acq[i].aid.dataLen);
                            acq[i].aid.dataBuf = new byte[acq[i].aid.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].aid.dataBuf, 0, acq[i].aid.dataLen);
                            in_pack_index += acq[i].aid.dataLen;
                        }

                        {// pan
                            if(acq[i].pan == null)
                            {
                                acq[i].pan = new EMVByteBufData();
                            }

                            acq[i].pan.dataLen = 0;
                            acq[i].pan.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].pan.dataLen", acq[i].pan.dataLen);
                            acq[i].pan.dataBuf = new byte[acq[i].pan.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].pan.dataBuf, 0, acq[i].pan.dataLen);
                            in_pack_index += acq[i].pan.dataLen;
                        }

                        {// issuerCountryCode
                            if(acq[i].issuerCountryCode == null)
                            {
                                acq[i].issuerCountryCode = new EMVByteBufData();
                            }

                            acq[i].issuerCountryCode.dataLen = 0;
                            acq[i].issuerCountryCode.dataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);
                            EMVTool.Debugger.addInt("EMVClass", "acq[i].issuerCountryCode.dataLen", acq[i].issuerCountryCode.dataLen);
                            acq[i].issuerCountryCode.dataBuf = new byte[acq[i].issuerCountryCode.dataLen];
                            System.arraycopy(in_pack_buf, in_pack_index, acq[i].issuerCountryCode.dataBuf, 0, acq[i].issuerCountryCode.dataLen);
                            in_pack_index += acq[i].issuerCountryCode.dataLen;
                        }

                    }
                } catch (Exception e) {
                    // Stage 1 covers packing and dispatch. Stage 2 covers everything after
                    // dispatch returned 0, including the parsing above, so reads past the
                    // 2048-byte buffer report 234946563. The loop then goes on with the next
                    // candidate.
                    Log.d("EMVClass", e.toString());
                    // error code depends on the stage that failed
                    if (nSrvcErrSeq == 1)
                        rtn = 234946562;
                    else if (nSrvcErrSeq == 2)
                        rtn = 234946563;
                }
            }

            return rtn;
        }

        /**
         * Fetches the kernel version string into mRtnString, which is read through
         * getRtnStringINTERNAL. The request has no payload.
         */
        public final int txnKernelVersionGetINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "txnKernelVersionGet(DP)");

            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            int rtn = 234946561;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = 4138;

            try {
                nSrvcErrSeq = 1;

                // Cleared before the call so that a failed or empty reply leaves null rather than
                // an earlier string.
                mRtnString = null;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }

                if(bRtnSuccess)
                {
                    int k = 0;
                    // One length byte, so the version is 0 to 255 bytes; 0 leaves mRtnString null.
                    // The bytes are decoded with the platform default charset.
                    k += EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]);

                    if(k > 0)
                    {
                        byte [] out_buf = new byte[k];
                        System.arraycopy(in_pack_buf, in_pack_index, out_buf, 0, k);
                        mRtnString = new String(out_buf);

                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }

            return rtn;
        }

        /**
         * Sends a request with no payload. Any reply data is ignored; only the return code
         * matters.
         */
        public final int resetWDBPathINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "resetWDBPath(DP)");

            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            int rtn = 234946561;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = 4133;

            try {
                nSrvcErrSeq = 1;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }

            return rtn;
        }

        /**
         * Sends strVal as a 4-byte big-endian length followed by its bytes; null or "" sends
         * length 0 and no bytes. Example: "abc" gives 00 00 00 03 61 62 63. More than 2044
         * characters don't fit after the length, so arraycopy throws and 234946562 is returned.
         */
        public final int changeWDBPathINTERNAL(String strVal) {

            EMVTool.Debugger.c_addStr("EMVClass", "changeWDBPath(DP)");

            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            int rtn = 234946561;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = 4131;

            try {
                nSrvcErrSeq = 1;

                int k = 0;
                if(strVal != null)
                {
                    k = strVal.length();
                }

                in_pack_buf[in_pack_index++] = (byte) (k >> 24);
                in_pack_buf[in_pack_index++] = (byte) (k >> 16);
                in_pack_buf[in_pack_index++] = (byte) (k >> 8);
                in_pack_buf[in_pack_index++] = (byte) (k >> 0);

                if(k>0)
                {
                    System.arraycopy(strVal.getBytes(), 0, in_pack_buf, in_pack_index, k);
                    in_pack_index += k;
                }

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }

            return rtn;
        }

        /**
         * Fetches the path string into mRtnString, which is read through getRtnStringINTERNAL.
         */
        public final int getWDBPathINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "getWDBPath(DP)");

            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            int rtn = 234946561;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = 4132;

            try {
                nSrvcErrSeq = 1;

                mRtnString = null;

                // Sent as the 4-byte big-endian value 00 00 04 00.
                int k = 1024;
                in_pack_buf[in_pack_index++] = (byte) (k >> 24);
                in_pack_buf[in_pack_index++] = (byte) (k >> 16);
                in_pack_buf[in_pack_index++] = (byte) (k >> 8);
                in_pack_buf[in_pack_index++] = (byte) (k >> 0);

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }

                if(bRtnSuccess)
                {
                    // k is reused for the reply: a 4-byte big-endian length followed by that many
                    // bytes. A length of 0 leaves mRtnString null.
                    k = 0;
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                    k += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);

                    if(k > 0)
                    {
                        byte [] out_buf = new byte[k];
                        System.arraycopy(in_pack_buf, in_pack_index, out_buf, 0, k);
                        mRtnString = new String(out_buf);
                        EMVTool.Debugger.addStr("EMVClass", "WDB Path : " + mRtnString);

                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }

            return rtn;
        }

        /**
         * Holds the result of whichever of txnKernelVersionGetINTERNAL or getWDBPathINTERNAL ran
         * last. It is null after a failure or an empty reply.
         */
        public final String getRtnStringINTERNAL() {

            return mRtnString;
        }

        /**
         * Sends a request with no payload. Any reply data is ignored; only the return code
         * matters.
         */
        public final int dataInitINTERNAL() {

            EMVTool.Debugger.c_addStr("EMVClass", "dataInit(DP)");

            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            int rtn = 234946561;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = 4134;

            try {
                nSrvcErrSeq = 1;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }

            return rtn;
        }

        /**
         * The reply payload is 1 status byte, then the 2 sw12 bytes. The caller's buffers are
         * reused when they hold at least 1 and 2 bytes and are replaced otherwise. cmdStatus and
         * sw12 themselves must be non-null, or the exception is reported as 234946563.
         */
        public final int verifyCommandSW12GetINTERNAL(EMVByteBufData cmdStatus, EMVByteBufData sw12) {

            EMVTool.Debugger.c_addStr("EMVClass", "verifyCommandSW12Get(DP)");

            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            int rtn = 234946561;

            // 1. packing
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            boolean bRtnSuccess = false;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = 4135;

            try {
                nSrvcErrSeq = 1;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                // 2. un-packing (with post-service)
                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bRtnSuccess = true;
                        }
                    }
                }

                if(bRtnSuccess)
                {
                    boolean bNewBuf = false;
                    if(cmdStatus.dataBuf == null)
                    {
                        bNewBuf = true;
                    }
                    else
                    {
                        if(cmdStatus.dataBuf.length < 1)
                        {
                            bNewBuf = true;
                        }
                    }
                    if(bNewBuf == true)
                    {
                        EMVTool.Debugger.addStr("EMVClass", "new cmdStatus Buf");
                        cmdStatus.dataBuf = new byte[1];
                    }

                    bNewBuf = false;
                    if(sw12.dataBuf == null)
                    {
                        bNewBuf = true;
                    }
                    else
                    {
                        if(sw12.dataBuf.length < 2)
                        {
                            bNewBuf = true;
                        }
                    }
                    if(bNewBuf == true)
                    {
                        EMVTool.Debugger.addStr("EMVClass", "new sw12 Buf");
                        sw12.dataBuf = new byte[2];
                    }

                    // dataLen is set to the number of bytes written, even when the reused buffer
                    // is longer.
                    cmdStatus.dataLen = 1;
                    cmdStatus.dataBuf[0] = in_pack_buf[in_pack_index++];

                    sw12.dataLen = 2;
                    sw12.dataBuf[0] = in_pack_buf[in_pack_index++];
                    sw12.dataBuf[1] = in_pack_buf[in_pack_index++];

                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }

            return rtn;
        }


        /**
         * Only the low 8 bits of iVal are sent; for example, 257 goes out as 01. Reply data is not
         * read, only the return code.
         */
        public final int cardholderSelectionConfirmationSetINTERNAL(int iVal) {

            EMVTool.Debugger.c_addStr("EMVClass", "cardholderSelectionConfirmationSet(DP)");

            byte[] in_pack_buf = new byte[2048];
            int nSrvcRtnSeq = -1;
            int nSrvcErrSeq = 0;
            int rtn_srvc = 0;
            boolean bSrvcResult = false;
            int in_pack_index = 0;

            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int rtn = 234946561;
            int nProcessingCode = 4137;

            try {
                nSrvcErrSeq = 1;

                in_pack_buf[in_pack_index++] = (byte) iVal;

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bSrvcResult = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }
            EMVTool.Debugger.addInt("EMVClass", "cardholderSelectionConfirmationSet(DP) Out, Rtn", rtn);

            return rtn;
        }

        /**
         * Fills the caller's selErr in place. Its aid, appLabel and sw12 arrays are not allocated
         * here and must hold at least 16, 32 and 2 bytes.
         */
        public final int getSelFailInfoINTERNAL(EMVPrevSelErr selErr) {

            EMVTool.Debugger.c_addStr("EMVClass", "getSelFailInfo(DP)");

            int rtn = 234946561;
            int nSrvcErrSeq = -1;
            int nSrvcRtnSeq = -1;
            int rtn_srvc = 0;
            boolean bSrvcResult = false;
            byte[] in_pack_buf = new byte[2048];
            int in_pack_index = 0;

            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            int nProcessingCode = 4139;

            try {
                nSrvcErrSeq = 1;

                {
                    // 4-byte big-endian value 1
                    in_pack_buf[in_pack_index++] = 0;
                    in_pack_buf[in_pack_index++] = 0;
                    in_pack_buf[in_pack_index++] = 0;
                    in_pack_buf[in_pack_index++] = 1;
                }

                rtn = packer.pack( nProcessingCode, in_pack_buf, in_pack_index );
                if( rtn == 0 && packer.getPackLen() > 0 ) {
                    System.arraycopy(packer.getPackBuf(), 0, in_pack_buf, 0, packer.getPackLen());
                    rtn = mService.serviceDispatch(in_pack_buf);
                }

                if( rtn == 0) {
                    nSrvcErrSeq = 2;
                    rtn = packer.unpack( rtn, in_pack_buf );

                    if( rtn == 0 ) {
                        rtn = packer.getReturnCode();

                        if( packer.getDataLen() > 0 ) {
                            in_pack_index = packer.getDataIndex();
                            bSrvcResult = true;
                        }
                    }
                }

                if( bSrvcResult ) {

                    // Length bytes are read as signed values, so 0x80 and above become negative.
                    // Only aid lengths 1 to 16 and label lengths 1 to 32 are copied and skipped
                    // over. For any other value only the length byte is consumed.
                    selErr.aidLen = in_pack_buf[in_pack_index++];
                    if(selErr.aidLen > 0 && selErr.aidLen <= 16)
                    {
                        System.arraycopy(in_pack_buf, in_pack_index, selErr.aid, 0, selErr.aidLen);
                        in_pack_index += selErr.aidLen;
                    }

                    selErr.appLabelLen = in_pack_buf[in_pack_index++];
                    if(selErr.appLabelLen > 0 && selErr.appLabelLen <= 32)
                    {
                        System.arraycopy(in_pack_buf, in_pack_index, selErr.appLabel, 0, selErr.appLabelLen);
                        in_pack_index += selErr.appLabelLen;
                    }

                    // The 4-byte big-endian status, then the 2 sw12 bytes, follow the
                    // variable-length aid and label.
                    selErr.status = 0;
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 24);
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 16);
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 8);
                    selErr.status += (EMVTool.UnsignedConverter.unsignedByteToInt(in_pack_buf[in_pack_index++]) << 0);

                    selErr.sw12[0] = in_pack_buf[in_pack_index++];
                    selErr.sw12[1] = in_pack_buf[in_pack_index++];

                    EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) aidLen :", selErr.aidLen);
                    EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) appLabelLen :", selErr.appLabelLen);
                    EMVTool.Debugger.addHex("EMVClass", "getSelFailInfo(DP) sw12 :", selErr.sw12, 2);
                    EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) status :", selErr.status);
                }
            } catch (Exception e) {
                Log.d("EMVClass", e.toString());
                if (nSrvcErrSeq == 1)
                    rtn = 234946562;
                else if (nSrvcErrSeq == 2)
                    rtn = 234946563;
            }
            EMVTool.Debugger.addInt("EMVClass", "getSelFailInfo(DP) Out, Rtn", rtn);

            return rtn;
        }


    }
}

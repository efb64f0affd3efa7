package CTOS;
import CTOS.emv.EMVAppInfo;
import CTOS.emv.EMVConfigData;
import CTOS.emv.EMVDataGetExPara;
import CTOS.emv.EMVOnlineResponseData;
import CTOS.emv.TlvData;
import android.binder.aidl.IEMVAPI;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

public class CtEMV
{
    /**
     * Wraps the EMV binder service in two request styles. Methods with a command code build a
     * payload, frame it with SrvcDispatchPacker and send it through serviceDispatch; they return
     * the packer's return code or a fixed error code. The other methods pass buf straight to the
     * service, with bytes 0..3 holding a big-endian payload length, and return the service result
     * cast to short.
     */
    private class EMVClass
    {
        ToneGenerator toneG = null;

        //Binder
        private IEMVAPI mService = null;

        /**
         * Sends the aid under command 4126. A null or empty aid returns 235012097 without
         * contacting the service.
         */
        public final int setConfigurationINTERNAL(String aid)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "setConfiguration(DP)");

            int i = 0;
            int ret = 234946561;
            int unpackRet = -1;
            int unpackCmd = -1;
            int val = 0;
            byte[] buf = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = 4126;

            try
            {
                step = 1;

                if (aid == null || aid.length() == 0)
                {
                    return 235012097;
                }

                i = 0;
                // The aid is sent as its bytes followed by a zero terminator. "A0" gives 'A','0',0
                // and bufLen 3.
                System.arraycopy(aid.getBytes(), 0, buf, i, aid.length());
                i = i + aid.length();
                buf[i++] = 0;
                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        // The packed frame is copied over buf, and unpack later reads the reply
                        // from this same buffer. buf must therefore stay the dispatch buffer until
                        // unpack.
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    // Set only once the dispatch returned 0. An exception while unpacking maps to
                    // 234946563, and any earlier one, including a null mService or a null
                    // argument, maps to 234946562.
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = 234946562;
                }
                else if (step == 2)
                {
                    ret = 234946563;
                }
            }
            return ret;
        }

        /**
         * Sends version, filename, isSelActive, selIndex and action under command 4127. A null or
         * empty configFilename returns 235012097.
         */
        public final int setConfigurationExINTERNAL(EMVConfigData configData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "setConfigurationEx(DP)");

            int i = 0;
            int ret = 234946561;
            int unpackRet = -1;
            int unpackCmd = -1;
            int val = 0;
            byte[] buf = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = 4127;

            try
            {
                step  = 1;

                // A null configData throws here, and the catch below reports it as 234946562.
                if (configData.configFilename == null || configData.configFilename.length()== 0)
                {
                    return 235012097;
                }

                i = 0;

                // version goes out big-endian, most significant byte first.
                buf[i++] = (byte)(configData.version >> 24);
                buf[i++] = (byte)(configData.version >> 16);
                buf[i++] = (byte)(configData.version >> 8);
                buf[i++] = (byte)(configData.version);

                // The length byte counts the terminating zero. "cfg" gives 4, followed by
                // 'c','f','g',0. The whole payload is 4 + 1 + n + 1 + 3 bytes, which is 12 for
                // "cfg".
                buf[i++] = (byte)(configData.configFilename.length() + 1);
                System.arraycopy(configData.configFilename.getBytes(), 0, buf, i, configData.configFilename.length());
                i = i + configData.configFilename.length();
                buf[i++] = 0;

                buf[i++] = configData.isSelActive;
                buf[i++] = configData.selIndex;
                buf[i++] = configData.action;

                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = 234946562;
                }
                else if (step == 2)
                {
                    ret = 234946563;
                }
            }
            return ret;
        }

        /**
         * Sends command 4128 with an empty payload.
         */
        public final int delConfigurationFileAllINTERNAL()
        {
            EMVTool.Debugger.c_addStr("EMVClass", "delConfigurationFileAll(DP)");

            int i = 0;
            int ret = 234946561;
            int unpackRet = -1;
            int unpackCmd = -1;
            int val = 0;
            byte buf[] = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = 4128;

            try
            {
                step  = 1;

                // There is no payload; only the command code is framed.
                ret = packer.pack(cmd, buf, 0);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = 234946562;
                }
                else if (step == 2)
                {
                    ret = 234946563;
                }
            }
            return ret;
        }

        /**
         * Sends the filename under command 4129. A null or empty filename returns 235012097.
         */
        public final int delConfigurationFileINTERNAL(String filename)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "delConfigurationFile(DP)");

            int i = 0;
            int ret = 234946561;
            int unpackRet = -1;
            int unpackCmd = -1;
            int val = 0;
            byte[] buf = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = 4129;

            try
            {
                step  = 1;

                if (filename == null || filename.length()== 0)
                {
                    return 235012097;
                }

                i = 0;
                // The filename is sent as its bytes plus a zero terminator. "f1" gives 'f','1',0
                // and bufLen 3.
                System.arraycopy(filename.getBytes(), 0, buf, i, filename.length());
                i = i + filename.length();
                buf[i++] = 0;

                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = 234946562;
                }
                else if (step == 2)
                {
                    ret = 234946563;
                }
            }
            return ret;
        }

        /**
         * On a 0 result, fills appInfo with the selected aid and label.
         */
        public final short txnAppSelect(EMVAppInfo appInfo)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "txnAppSelect");

            int i = 0;
            int retLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 0;

                // A zero length prefix means the request carries no payload.
                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;

                ret = mService.txnAppSelect(buf);

                i = 0;

                // The reply replaces buf from index 0 with its own 4-byte big-endian length, so
                // reply fields start at index 4.
                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                if (ret == 0)
                {
                    // Reply fields are one length byte then the aid, followed by one length byte
                    // then the label. appInfo.aid and appInfo.appLabel must be large enough for
                    // the lengths returned.
                    appInfo.aidLen = buf[i++];

                    if (appInfo.aidLen > 0)
                    {
                        System.arraycopy(buf, i, appInfo.aid, 0, appInfo.aidLen);
                        i = i + appInfo.aidLen;
                    }

                    appInfo.appLabelLen = buf[i++];

                    if (appInfo.appLabelLen > 0)
                    {
                        System.arraycopy(buf, i, appInfo.appLabel, 0, appInfo.appLabelLen);
                        i = i + appInfo.appLabelLen;
                    }

                    EMVTool.Debugger.addHex("EMVClass", "aid", appInfo.aid, appInfo.aidLen);
                    EMVTool.Debugger.addHex("EMVClass", "label", appInfo.appLabel, appInfo.appLabelLen);
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            // Only the low 16 bits of the service result are returned. -1 remains when the service
            // call did not return.
            return (short) ret;
        }

        public final short txnPerform()
        {
            EMVTool.Debugger.c_addStr("EMVClass", "txnPerform");

            int i = 0;
            int retLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                // The tone generator exists only for the duration of txnPerform. It is released
                // and cleared below even when the call throws, so each call starts with a fresh
                // one.
                if (toneG == null)
                {
                    toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                }

                i = 0;

                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;
                buf[i++] = 0;

                ret = mService.txnPerform(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            // Runs outside the try, so the generator is released on both success and exception.
            if (toneG != null)
            {
                toneG.release();
                toneG = null;
            }

            return (short) ret;
        }

        /**
         * Sends action, authorization code, issuer authentication data and issuer script, each
         * block preceded by its 4-byte big-endian length.
         */
        public final short txnCompletion(EMVOnlineResponseData responseData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "txnCompletion");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 4;

                buf[i++] = responseData.action;

                // authorizationCode must hold at least 2 bytes, and only the first two are sent.
                buf[i++] = responseData.authorizationCode[0];
                buf[i++] = responseData.authorizationCode[1];

                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen >> 24);
                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen >> 16);
                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen >> 8);
                buf[i++] = (byte)(responseData.issuerAuthenticationDataLen);

                if (responseData.issuerAuthenticationDataLen > 0)
                {
                    System.arraycopy(responseData.issuerAuthenticationData, 0, buf, i, responseData.issuerAuthenticationDataLen);
                    i = i + responseData.issuerAuthenticationDataLen;
                }

                buf[i++] = (byte)(responseData.issuerScriptLen >> 24);
                buf[i++] = (byte)(responseData.issuerScriptLen >> 16);
                buf[i++] = (byte)(responseData.issuerScriptLen >> 8);
                buf[i++] = (byte)(responseData.issuerScriptLen);

                if (responseData.issuerScriptLen > 0)
                {
                    System.arraycopy(responseData.issuerScript, 0, buf, i, responseData.issuerScriptLen);
                    i = i + responseData.issuerScriptLen;
                }

                // Bytes 0..3 were skipped at the start and are filled only now, once the body size
                // is known. With no issuer data and no script, the body is action 1 + code 2 + two
                // 4-byte lengths = 11, so the prefix is 00 00 00 0B.
                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.txnCompletion(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        public final short setDebug(byte enable, byte port)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "setDebug");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            // Enabling port 0xF4 first registers a special event handler. If that fails, its code
            // is returned and nothing is sent to the service.
            if ((enable == 1) && (port == (byte)0xF4))
            {
                EMVTool.Debugger.addStr("EMVClass", "Port : 0xF4");

                short regRet = specialEventRegister((byte)0xC1, new EMVTool());
                if (regRet != 0)
                {
                    EMVTool.Debugger.addInt("EMVClass", "Reg Port 0xF4 Err", regRet);
                    return regRet;
                }
            }

            try
            {
                // The body is enable then port, so dataLen is 2.
                i = 4;

                buf[i++] = enable;
                buf[i++] = port;

                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.setDebug(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        public final short dataGet(TlvData tlvData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "dataGet");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 4;

                // The request body is the tag followed by the current len, each 4 bytes
                // big-endian, 8 bytes in all.
                buf[i++] = (byte)(tlvData.tag >> 24);
                buf[i++] = (byte)(tlvData.tag >> 16);
                buf[i++] = (byte)(tlvData.tag >> 8);
                buf[i++] = (byte)(tlvData.tag);

                buf[i++] = (byte)(tlvData.len >> 24);
                buf[i++] = (byte)(tlvData.len >> 16);
                buf[i++] = (byte)(tlvData.len >> 8);
                buf[i++] = (byte)(tlvData.len);

                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.dataGet(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                if (ret == 0)
                {
                    // On success the reply holds a 4-byte big-endian length after the prefix, then
                    // the value. tlvData.len is replaced by that length, and tlvData.value must
                    // have room for it. Otherwise the copy throws, the exception is only logged,
                    // and ret keeps the service result.
                    tlvData.len = 0;

                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                    System.arraycopy(buf, i, tlvData.value, 0, tlvData.len);
                    i = i + tlvData.len;
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }

        /**
         * Requests the TLV data for reqData.tagList under command 4097. The result is written to
         * reqData.tlvLen and reqData.tlvBuf.
         */
        public final int dataGetEx(EMVDataGetExPara reqData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "dataGetEx(DP)");

            int i = 0;
            int ret = 234946561;
            int unpackRet = -1;
            int unpackCmd = -1;
            int val = 0;
            byte buf[] = new byte[2048];
            boolean hasData = false;
            int bufLen = 0;
            SrvcDispatchPacker packer = new SrvcDispatchPacker();
            // 1: before the dispatch returned, 2: after; selects the error code on exception
            int step = 0;
            int cmd = 4097;

            try
            {
                step  = 1;

                i = 0;

                // Request layout is tagListLen and maxTlvBufSize as 4-byte big-endian values, then
                // the tag list. With tagListLen 3 the payload is 4 + 4 + 3 = 11 bytes.
                buf[i++] = (byte)(reqData.tagListLen >> 24);
                buf[i++] = (byte)(reqData.tagListLen >> 16);
                buf[i++] = (byte)(reqData.tagListLen >> 8);
                buf[i++] = (byte)(reqData.tagListLen);

                buf[i++] = (byte)(reqData.maxTlvBufSize >> 24);
                buf[i++] = (byte)(reqData.maxTlvBufSize >> 16);
                buf[i++] = (byte)(reqData.maxTlvBufSize >> 8);
                buf[i++] = (byte)(reqData.maxTlvBufSize);

                if(reqData.tagListLen > 0)
                {
                    System.arraycopy(reqData.tagList, 0, buf, i, reqData.tagListLen);

                    i = i + reqData.tagListLen;
                }
                bufLen = i;

                ret = packer.pack(cmd, buf, bufLen);
                if (ret == 0)
                {
                    if (packer.getPackLen() > 0)
                    {
                        System.arraycopy(packer.getPackBuf(), 0, buf, 0, packer.getPackLen());
                        ret = mService.serviceDispatch(buf);
                    }
                }

                if (ret == 0)
                {
                    step = 2;

                    ret = packer.unpack(ret, buf);
                    if (ret == 0)
                    {
                        ret = packer.getReturnCode();
                        if (packer.getDataLen() > 0)
                        {
                            i = packer.getDataIndex();

                            hasData = true;
                        }
                    }
                }

                // hasData is set whenever unpack succeeded and data is present, even if the
                // packer's return code is nonzero, so tlvLen is read in that case too. i points at
                // the payload start taken from getDataIndex.
                if (hasData)
                {
                    reqData.tlvLen = 0;

                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24);
                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                    reqData.tlvLen = reqData.tlvLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                    EMVTool.Debugger.addInt("EMVClass", "reqData.tlvLen", reqData.tlvLen);

                    // Copies only when 0 < tlvLen < maxTlvBufSize. A tlvLen equal to or above the
                    // limit leaves tlvBuf untouched, but tlvLen still reports the service's value.
                    if (reqData.tlvLen > 0 && reqData.tlvLen < reqData.maxTlvBufSize)
                    {
                        System.arraycopy(buf, i, reqData.tlvBuf, 0, reqData.tlvLen);
                    }
                    i = i + reqData.tlvLen;
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());

                if (step == 1)
                {
                    ret = 234946562;
                }
                else if (step == 2)
                {
                    ret = 234946563;
                }
            }
            return ret;
        }

        /**
         * Same request layout as dataGet, sent through dataGetV2.
         */
        public final short dataGetV2(TlvData tlvData)
        {
            EMVTool.Debugger.c_addStr("EMVClass", "dataGetV2");

            int i = 0;
            int retLen = 0;
            int dataLen = 0;
            int ret = -1;
            byte[] buf = new byte[2048];

            try
            {
                i = 4;

                buf[i++] = (byte)(tlvData.tag >> 24);
                buf[i++] = (byte)(tlvData.tag >> 16);
                buf[i++] = (byte)(tlvData.tag >> 8);
                buf[i++] = (byte)(tlvData.tag);

                buf[i++] = (byte)(tlvData.len >> 24);
                buf[i++] = (byte)(tlvData.len >> 16);
                buf[i++] = (byte)(tlvData.len >> 8);
                buf[i++] = (byte)(tlvData.len);

                dataLen = (i - 4);

                buf[0] = (byte)(dataLen >> 24);
                buf[1] = (byte)(dataLen >> 16);
                buf[2] = (byte)(dataLen >> 8);
                buf[3] = (byte)(dataLen);

                ret = mService.dataGetV2(buf);

                i = 0;

                retLen = EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24;
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                retLen = retLen + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                if (ret == 0)
                {
                    tlvData.len = 0;

                    // Same reply layout as dataGet: tlvData.len takes the returned length, and
                    // tlvData.value must have room for it.
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 24);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 16);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 8);
                    tlvData.len = tlvData.len + (EMVTool.UnsignedConverter.unsignedByteToInt(buf[i++]) << 0);

                    System.arraycopy(buf, i, tlvData.value, 0, tlvData.len);
                    i = i + tlvData.len;
                }
            }
            catch (Exception e)
            {
                Log.d("EMVClass", e.toString());
            }

            return (short) ret;
        }
    }
}

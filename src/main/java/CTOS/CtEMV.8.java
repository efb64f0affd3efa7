package CTOS;
import android.binder.aidl.IEMVCallback;

public class CtEMV {
    /**
     * Handles the IEMVCallback events shown here. Each event gets one byte array that carries the
     * request in and the reply back out. Both are framed the same way: a 4-byte big-endian length
     * prefix, then that many bytes.
     */
    private class EMVClass {
        /**
         * This handler supplies the byte returned in the eventEMVCB_Fun_008 reply. It starts as
         * null here, so it has to be set before that event arrives.
         */
        private IEventCVMPINBlockedAction internalEventCVMPINBlockedAction = null;
        class internalCallback extends IEMVCallback.Stub {

            /**
             * Request layout: bytes 0-3 length, 4-5 ignored, 6-9 ICC number, 10-13 PSAM number, so
             * the array needs at least 14 bytes. The reply is written over the same array from
             * offset 4. It is 8 bytes long, with a length prefix of 4. It returns 61680, or 0 if
             * any step throws.
             */
            @Override
            public int eventEMVCB_Fun_007(byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_007 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_007 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_007, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The reply overwrites the request in place, so every input field must be
                    // parsed before this point. Moving these writes earlier would corrupt the ICC
                    // and PSAM reads. 61680 is below 65536, so these two bytes hold the whole
                    // code.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // This reads back the two bytes just taken from sendBuf. sendBuf is freshly
                    // allocated and all zero, so the length comes out as 0 and the arraycopy below
                    // copies nothing. CountingMonitorLen ends at 8.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // The prefix counts everything after itself. With CountingMonitorLen at 8 it
                    // is 8 - 4 = 4, written as 00 00 00 04.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_007 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    // The same code goes back both in reply bytes 4-5 and as the return value.
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }



                // This is reached only after an exception. A request shorter than 14 bytes lands
                // here, and the reply may then be only partly written.
                return 0 ;

            }

            /**
             * Request layout: bytes 0-3 length, then a 2-byte count. If the count is non-zero, a
             * 4-byte field follows. After that comes a 2-byte maximum reply size. A successful
             * reply is 14 bytes: prefix, two zero status bytes, a 2-byte data length of 6, then 6
             * data bytes. This method always returns 0, so the outcome is carried only in the
             * buffer.
             */
            @Override
            public int eventEMVCB_Fun_008( byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventCVMPINBlockedAction(Rsv08) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;
                    int		paramAry_InnerBuf_len = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // The declared length excludes the prefix itself, which is why the log below
                    // adds 4.
                    paramAry_InnerBuf_len = ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventCVMPINBlockedAction In", paramAry_InnerBuf, paramAry_InnerBuf_len+4 ) ;

                    // A non-zero 2-byte value is followed by an extra 4-byte field, which is skipped
                    if( ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) > 0 ) {
                        // When the count is non-zero, this read advances the index by 4. That
                        // shift moves where the maximum reply size is read from.
                        int extraValue = ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                                + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                                + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                                + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;
                    }

                    // Out Buffer Maximum Size
                    sendBuf_len = 0 ;
                    // The maximum is compared below against the full reply including the 4-byte
                    // prefix. A maximum under 14 therefore takes the overflow branch.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ;




                    //检查输出缓存区长度,sendBuf_len为输出缓存区的最大长度.
                    byte        retByte = internalEventCVMPINBlockedAction.eventCVMPINBlockedAction() ;

                    //prepare out buffer place for length
                    paramAry_InnerBuf[ 4 ] = 0 ;
                    paramAry_InnerBuf[ 5 ] = 0 ;
                    // Reply data starts after the prefix and the two status bytes. The request
                    // fields at offsets 4 onward are all read above, before these writes overwrite
                    // them.
                    CountingMonitorLen = 6 ;






                    // Output Buffer
                    sendBuf[ 0 ] = (byte)0xAA ;
                    // The first five reply bytes are fixed. Only the last one carries the
                    // handler's result.
                    sendBuf[ 1 ] = (byte)0xAA ;
                    sendBuf[ 2 ] = (byte)0x02 ;
                    sendBuf[ 3 ] = (byte)0x00 ;
                    sendBuf[ 4 ] = (byte)0x00 ;
                    sendBuf[ 5 ] = (byte) retByte ;
                    // The required size is 6 + 2 + 6 = 14 bytes. The maximum must be at least that
                    // for the data to be written.
                    if( ( sendBuf_len >= ( CountingMonitorLen + 2 + 6 ) ) ) {
                        // Output Buffer Length
                        paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)(6 >> 8) ;
                        paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)(6 >> 0) ;

                        // Output Buffer Data
                        System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, 6 ) ;
                        CountingMonitorLen += 6 ;
                    } else {
                        EMVTool.Debugger.addInt( "EMVClass", "internalCB eventCVMPINBlockedAction OutBuf Overflow, MaxSize", sendBuf_len ) ;
                        EMVTool.Debugger.addInt( "EMVClass", "internalCB eventCVMPINBlockedAction OutBuf Overflow, DataLen", CountingMonitorLen + 2 + 6 ) ;
                        // On overflow, the status bytes become 0x0F 0x02 and no data is appended.
                        // CountingMonitorLen stays at 6, so the prefix below becomes 2.
                        paramAry_InnerBuf[ 4 ] = (byte) 0x0F ;
                        paramAry_InnerBuf[ 5 ] = (byte) 0x02 ;
                    }


                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // On success CountingMonitorLen is 14, giving a prefix of 10. On overflow it
                    // is 6, giving a prefix of 2.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventCVMPINBlockedAction Out", paramAry_InnerBuf, CountingMonitorLen ) ;

                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }

                // The return value is 0 on success, on overflow and after an exception alike.
                // Callers must read the status bytes to tell them apart.
                return 0 ;

            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_009(byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_009 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_009 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_009, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_009 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }



                // Reached only when an exception was caught above.
                return 0 ;
            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_010( byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_010 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_010 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_010, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_010 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }



                // Reached only when an exception was caught above.
                return 0 ;

            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_011( byte[ ] paramAry_InnerBuf ) {

                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_011 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_011 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_011, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_011 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }

                // Reached only when an exception was caught above.
                return 0 ;

            }

            /**
             * Same request layout and reply as eventEMVCB_Fun_007. It needs at least 14 bytes,
             * writes an 8-byte reply with a prefix of 4, and returns 61680, or 0 on an exception.
             */
            @Override
            public int eventEMVCB_Fun_012( byte[ ] paramAry_InnerBuf ) {
                EMVTool.Debugger.addStr( "EMVClass", "eventEMVCB_Fun_012 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
                try {

                    byte[]	sendBuf = new byte[64] ;
                    int		sendBuf_len = 0 ;
                    long	iccNum = 0 ;
                    long	psamNum = 0 ;
                    int		CountingMonitorIdx = 0 ;
                    int		CountingMonitorLen = 0 ;

                    // Unpack Data
                    CountingMonitorIdx = 0 ;

                    CountingMonitorLen = 0 ;

                    // Leading 4 bytes hold the length of the data that follows
                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_012 In", paramAry_InnerBuf,
                            ( ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) + 4 ) ;

                    // 1. Skip two bytes
                    CountingMonitorIdx += 2 ;

                    // 2. ICC num
                    iccNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // 3. PSAM num
                    psamNum = ( (EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 24 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 16 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 8 )
                            + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorIdx++ ] ) << 0 ) ) ;

                    // Do somethinbg here, Modify Rtn Code.
                    int nRtnCode = 61680 ;

                    EMVTool.Debugger.addInt( "EMVClass", "internalCB eventEMVCB_Fun_012, Rtn", nRtnCode ) ;

                    // Build Data - Rtn Code

                    // Rtn Code
                    CountingMonitorLen = 4 ;
                    // The input is fully parsed before these writes reuse offsets 4 onward.
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( nRtnCode >> 0 ) ;

                    // Taken from the (empty) send buffer
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 0 ] >> 8 ) ;
                    paramAry_InnerBuf[ CountingMonitorLen++ ] = (byte)( sendBuf[ 1 ] >> 0 ) ;

                    // Data Len and Data
                    sendBuf_len = 0 ;
                    // Reads back the two zero bytes just written, so the length is 0 and nothing
                    // is copied.
                    sendBuf_len += ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 8 ) + ( EMVTool.UnsignedConverter.unsignedByteToInt( paramAry_InnerBuf[ CountingMonitorLen++ ] ) << 0 ) ;
                    System.arraycopy( sendBuf, 0, paramAry_InnerBuf, CountingMonitorLen, sendBuf_len ) ;
                    CountingMonitorLen += sendBuf_len ;

                    // Length
                    sendBuf_len = CountingMonitorLen - 4 ;
                    // With CountingMonitorLen at 8, the prefix is 4.
                    paramAry_InnerBuf[ 0 ] = (byte)( sendBuf_len >> 24 ) ;
                    paramAry_InnerBuf[ 1 ] = (byte)( sendBuf_len >> 16 ) ;
                    paramAry_InnerBuf[ 2 ] = (byte)( sendBuf_len >> 8 ) ;
                    paramAry_InnerBuf[ 3 ] = (byte)( sendBuf_len >> 0 ) ;

                    EMVTool.Debugger.addHex( "EMVClass", "internalCB eventEMVCB_Fun_012 Out", paramAry_InnerBuf, CountingMonitorLen ) ;
                    return nRtnCode ;
                } catch ( Exception e ) {
                    EMVTool.Debugger.addStr( "EMVClass", e.toString() ) ;
                }


                // Reached only when an exception was caught above.
                return 0 ;

            }
        }
    }

}

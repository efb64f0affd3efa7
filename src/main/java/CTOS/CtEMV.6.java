package CTOS;

import android.binder.aidl.IEMVCallback;
import android.util.Log;

public class CtEMV
{
	/**
	 * This class holds the listener objects and the state shared between Binder callbacks and the
	 * cancel-confirm worker thread. eventDebugMsg and eventCancelPINConfirm check their listener
	 * for null; the other callbacks call theirs directly.
	 */
	private class EMVClass
    {
		//===========EMV Related======Start=================
		private IEventGetPINDone 					internalEventGetPINDone 				= null;
		private IEventDebugMsg 						internalEventDebugMsg					= null;
		private IEventPINBypass 					internalEventPINBypass 					= null;
		private IEventForcedAcceptance 				internalEventForcedAcceptance 			= null;
		private IEventCancelPINConfirm 				internalEventCancelPINConfirm 			= null;
		private IEventPINPadInfo 					internalEventPINPadInfo 				= null;
		
		private byte 	pinCancelConfirmAction = 0x00;
		boolean isEventVirtualPINTriggered = false;
		//===========EMV Related======End===================
		
		//===========EMV Callback Table===================
		class internalCallback extends IEMVCallback.Stub
		{
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventGetPINDone(byte[] cbPinGetPINDoneDataReMapping) 
			{
				Log.d("EMVClass", "eventGetPINDone >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				EMVClass.this.isEventVirtualPINTriggered = false;
				int 	i = 0;
				int		inSourceDataLen = 0;
				short	outDataLen		= 0;
				//------------------------------------------------------------------------------
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(cbPinGetPINDoneDataReMapping[i++]) << 24);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(cbPinGetPINDoneDataReMapping[i++]) << 16);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(cbPinGetPINDoneDataReMapping[i++]) << 8);
				inSourceDataLen += (EMVTool.UnsignedConverter.unsignedByteToInt(cbPinGetPINDoneDataReMapping[i++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inSourceDataLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventGetPINDone In", cbPinGetPINDoneDataReMapping, (4+inSourceDataLen));
				// Bumping the serial here makes any confirm thread still waiting on its listener
				// discard its answer once PIN entry has finished.
				addThreadSN();
				outDataLen = (short)EMVClass.this.internalEventGetPINDone.eventGetPINDone();
				//------------------------------------------------------------------------------
				i = 4;
				// The listener result goes big-endian into bytes 4..5. For example, 300 is written
				// as 01 2C.
				cbPinGetPINDoneDataReMapping[i++] = (byte)(outDataLen>>8);
				cbPinGetPINDoneDataReMapping[i++] = (byte)(outDataLen>>0);
				//------------------------------------------------------------------------------
				cbPinGetPINDoneDataReMapping[0] = 0;
				cbPinGetPINDoneDataReMapping[1] = 0;
				cbPinGetPINDoneDataReMapping[2] = 0;
				cbPinGetPINDoneDataReMapping[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventGetPINDone Out", cbPinGetPINDoneDataReMapping, i);			
				return 0;
			}	
			
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventDebugMsg(byte[] cbDebugMsgReMapping) 
			{
				Log.d("EMVClass", "eventDebugMsg >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte[] 	msg = new byte[2048];
				int 	i = 0;
				int 	inSourceDataLen = 0;
				int		msgLen = 0;
				//------------------------------------------------------------------------------
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbDebugMsgReMapping[i++]) << 24));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbDebugMsgReMapping[i++]) << 16));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbDebugMsgReMapping[i++]) << 8));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbDebugMsgReMapping[i++]) << 0));		
				if(EMVClass.this.internalEventDebugMsg != null)
				{
				}
						
				// The message length is a 2-byte big-endian field at offset 4, with the text
				// following from offset 6.
				msgLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbDebugMsgReMapping[i++]) << 8));
				msgLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbDebugMsgReMapping[i++]) << 0));
				EMVTool.Debugger.addInt("EMVClass", "msgLen", msgLen);
				// Only 1..2047 bytes are copied into the 2048-byte buffer. Any other length,
				// including 0, is passed on as an empty message.
				if((msgLen > 0) && (msgLen < 2048))
				{					
					System.arraycopy(cbDebugMsgReMapping,  i, msg, 0, msgLen);
					i += msgLen;				
				}
				else
				{
					msgLen = 0;
				}
				//------------------------------------------------------------------------------
				// Calls client's function
				if(EMVClass.this.internalEventDebugMsg != null)
					EMVClass.this.internalEventDebugMsg.eventDebugMsg(msg, msgLen);
				else
					EMVTool.Debugger.addStr("EMVClass", "internalCB internalEventDebugMsg null !");
				//------------------------------------------------------------------------------
				i = 4;
				// Only the header is zeroed. The message bytes are left in the array.
				cbDebugMsgReMapping[0] = 0;
				cbDebugMsgReMapping[1] = 0;
				cbDebugMsgReMapping[2] = 0;
				cbDebugMsgReMapping[3] = 0;
				return 0;
			}	
			
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventPINBypass(byte[] cbPinAlgPinBypassInReMapping) 
			{
				Log.d("EMVClass", "eventPINBypass >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int 	i = 0;
				int 	inSourceDataLen = 0;
				byte	pinBypass;
				//------------------------------------------------------------------------------
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinAlgPinBypassInReMapping[i++]) << 24));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinAlgPinBypassInReMapping[i++]) << 16));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinAlgPinBypassInReMapping[i++]) << 8));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinAlgPinBypassInReMapping[i++]) << 0));		
				//------------------------------------------------------------------------------
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINBypass In", cbPinAlgPinBypassInReMapping, (4+inSourceDataLen));
				pinBypass = EMVClass.this.internalEventPINBypass.eventPINBypass();
				//------------------------------------------------------------------------------
				i = 4;
				// Reply layout is two zero bytes, then the one-byte listener result. With i ending
				// at 7, the header becomes 00 00 00 03.
				cbPinAlgPinBypassInReMapping[i++] = 0x00;
				cbPinAlgPinBypassInReMapping[i++] = 0x00;
				cbPinAlgPinBypassInReMapping[i++] = pinBypass;
				//------------------------------------------------------------------------------
				inSourceDataLen = (int)(i-4);
				cbPinAlgPinBypassInReMapping[0] = (byte)(inSourceDataLen>>24);
				cbPinAlgPinBypassInReMapping[1] = (byte)(inSourceDataLen>>16);
				cbPinAlgPinBypassInReMapping[2] = (byte)(inSourceDataLen>>8);
				cbPinAlgPinBypassInReMapping[3] = (byte)(inSourceDataLen>>0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINBypass Out", cbPinAlgPinBypassInReMapping, i);	
				return 0;
			}		

			//--------------------------------------------------------------------------------------------
			@Override
			public int eventForcedAcceptance(byte[] cbPinForcedAcceptanceInReMapping) 
			{
				Log.d("EMVClass", "eventForcedAcceptance >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int 	i = 0;
				int 	inSourceDataLen = 0;
				byte	forcedAcceptance;
				//------------------------------------------------------------------------------
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinForcedAcceptanceInReMapping[i++]) << 24));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinForcedAcceptanceInReMapping[i++]) << 16));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinForcedAcceptanceInReMapping[i++]) << 8));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinForcedAcceptanceInReMapping[i++]) << 0));		
				//------------------------------------------------------------------------------
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventForcedAcceptance In", cbPinForcedAcceptanceInReMapping, (4+inSourceDataLen));
				forcedAcceptance = EMVClass.this.internalEventForcedAcceptance.eventForcedAcceptance();
				//------------------------------------------------------------------------------
				i = 4;
				// Same reply layout as eventPINBypass: 00 00 then the result, with header 3.
				cbPinForcedAcceptanceInReMapping[i++] = 0x00;
				cbPinForcedAcceptanceInReMapping[i++] = 0x00;
				cbPinForcedAcceptanceInReMapping[i++] = forcedAcceptance;
				//------------------------------------------------------------------------------
				inSourceDataLen = (int)(i-4);
				cbPinForcedAcceptanceInReMapping[0] = (byte)(inSourceDataLen>>24);
				cbPinForcedAcceptanceInReMapping[1] = (byte)(inSourceDataLen>>16);
				cbPinForcedAcceptanceInReMapping[2] = (byte)(inSourceDataLen>>8);
				cbPinForcedAcceptanceInReMapping[3] = (byte)(inSourceDataLen>>0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventForcedAcceptance Out", cbPinForcedAcceptanceInReMapping, i);	
				return 0;
			}	
			
			//--------------------------------------------------------------------------------------------
		    // PIN Cancel Confirm thread controlling
			Object syncTokenPinCancelConfirmAction = new Object();
			Object syncTokenExceptionOccurs = new Object();
		    Object syncTokenThreadSN = new Object();
			Thread thCancelPinConfirm = null;
			boolean exceptionOccursFlag = false;
			int intThreadSN = 0;
			
			// Check thread exception
			Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler()
	        {
	            @Override
	            public void uncaughtException(Thread th, Throwable ex)
	            {
	            	// The flag is set before any logging, so the next poll sees the failure even
	            	// if logging itself throws.
	            	setExceptionOccursFlag();
	            	
	            	if(th != null)
	            	{
		 		    	Log.e("EMVClass", "***************************************************");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "*eventCancelPINConfirm uncaughtException in AP : " + ex.toString() 
			    				+"(Thread id:"+String.valueOf(th.getId())+")");
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "***************************************************");
	            	}
	            	else
	            	{
		 		    	Log.e("EMVClass", "***************************************************");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "*                                                  ");
			    		Log.e("EMVClass", "eventCancelPINConfirm uncaughtException in AP : " + ex.toString());
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "*                                                  ");
						Log.e("EMVClass", "***************************************************");
	            	}

		    		ex.printStackTrace(System.out);	            
	            }
	        };	   

		    void clearExceptionOccursFlag()
		    {
		    	synchronized (syncTokenExceptionOccurs)
		    	{
		    		exceptionOccursFlag = false;
		    	}
		    }

		    void setExceptionOccursFlag()
		    {
		    	synchronized (syncTokenExceptionOccurs)
		    	{
		    		exceptionOccursFlag = true;
		    	}
		    }
		    
		    boolean getExceptionOccursFlag()
		    {
		    	boolean exceptionOccursFlagReturn;
		    	synchronized (syncTokenExceptionOccurs)
		    	{
		    		exceptionOccursFlagReturn = exceptionOccursFlag;
		    	}
		    	return exceptionOccursFlagReturn;
		    }		

		    /**
		     * The serial works as a generation counter. Each confirm thread takes a new value at
		     * start, and a thread whose value is no longer the newest has its answer dropped.
		     */
		    int addThreadSN()
		    {
		    	synchronized (syncTokenThreadSN)
		    	{
		    		intThreadSN++;
		    		return intThreadSN;
		    	}
		    }
		    
		    int getThreadSN()
		    {
		    	synchronized (syncTokenThreadSN)
		    	{
		    		return intThreadSN;
		    	}
		    }
		    
		    
			void setPinCancelConfirmAction(byte action)
			{
				synchronized (syncTokenPinCancelConfirmAction)
				{
					EMVClass.this.pinCancelConfirmAction = action;
				}
			}
			
			byte getPinCancelConfirmAction()
			{
				synchronized (syncTokenPinCancelConfirmAction)
				{
					return EMVClass.this.pinCancelConfirmAction;
				}
			}
			
			/**
			 * Status values supplied by the caller in byte 4 of the request.
			 */
			private final static byte d_CANCEL_PIN_CONFIRM_STATUS_INFORM = 0;
			private final static byte d_CANCEL_PIN_CONFIRM_STATUS_POLLING_CHECK = 1;
			private final static byte d_CANCEL_PIN_CONFIRM_STATUS_CARD_REMOVED_ALERT = 2;
			
			/**
			 * Action values returned in byte 6 of the reply.
			 */
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY		   = 0x00;
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_CANCEL	   = 0x01;
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN		 = 0x02;
			// Cancel PIN input if card has been pull out, no related to AP confirm
			private final static byte d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED = 0x10;
			
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventCancelPINConfirm(byte[] cbCancelPINConfirmInReMapping) 
			{
				Log.d("EMVClass", "eventCancelPINConfirm >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int 	i = 0;
				int 	inSourceDataLen = 0;
				byte	cancelPINConfirm = 0;
				byte	status = 0;
				//------------------------------------------------------------------------------
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbCancelPINConfirmInReMapping[i++]) << 24));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbCancelPINConfirmInReMapping[i++]) << 16));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbCancelPINConfirmInReMapping[i++]) << 8));
				inSourceDataLen += (int)((EMVTool.UnsignedConverter.unsignedByteToInt(cbCancelPINConfirmInReMapping[i++]) << 0));		
				//------------------------------------------------------------------------------
								
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventCancelPINConfirm In", cbCancelPINConfirmInReMapping, (4+inSourceDataLen));			
				
				// The status byte sits right after the 4-byte length header, at offset 4.
				status = cbCancelPINConfirmInReMapping[i++];
				
				// With no listener, every status answers CANCEL_PIN and starts no thread.
				if(EMVClass.this.internalEventCancelPINConfirm == null)
				{
					EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! internalEventCancelPINConfirm Null");
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;	
					setPinCancelConfirmAction(cancelPINConfirm);
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;					
				}							
				else if(status == d_CANCEL_PIN_CONFIRM_STATUS_INFORM)
				{					
					setPinCancelConfirmAction(d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY);
					
			    	// The flag is cleared before the new thread starts, so a failure from an
			    	// earlier round cannot cancel this one.
			    	clearExceptionOccursFlag();
				  
					// Check Previous One has been done
					boolean previousOneIsDone = true;
					// A thread still running is only logged. A new thread starts anyway, and the
					// old one's answer is later discarded by the serial check.
					if(thCancelPinConfirm == null)
					{
						previousOneIsDone = true;
					}
					else if(thCancelPinConfirm.isAlive() == false)
					{
						previousOneIsDone = true; // Previous One was done normally
					}
					else
					{
						previousOneIsDone = false; // Previous One has been not done yet !
						EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! Previous One Not Complete Normally");
					}					
					
					// Ask the AP in a new thread; the result is picked up by later polling checks
					thCancelPinConfirm = new Thread(new Runnable(){
							@Override
							public void run(){
							int addedSN = addThreadSN();
							
								EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Go AP. (Thread id:" 
										+ Thread.currentThread().getId()+", SN:"+addedSN+")");
			    					            	
							byte cancelPINConfirmAP = EMVClass.this.internalEventCancelPINConfirm.eventCancelPINConfirm(d_CANCEL_PIN_CONFIRM_STATUS_INFORM);
							
				            		EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm, Exit AP Return Action(Thread id:"
				                    		+ Thread.currentThread().getId()+", SN:"+addedSN+")", (int)cancelPINConfirmAP);
							
							
							// Only ABORT_CANCEL (1) or CANCEL_PIN (2) may reach the shared action.
							// Letting NOT_READY (0) through would keep the caller polling, so
							// every other value becomes CANCEL_PIN.
							if((cancelPINConfirmAP != d_CANCEL_PIN_CONFIRM_ACTION_ABORT_CANCEL)
									&& (cancelPINConfirmAP != d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN))
							{
								EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! Action Not Allowed -> Set To Cancel PIN");
								cancelPINConfirmAP = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;					
							}

							int newestSN = getThreadSN();
							
							// The thread's answer is stored only if no newer generation started
							// while the listener ran. A later INFORM, a card-removed alert, an
							// unknown status or eventGetPINDone each bump the serial, so a late
							// answer cannot overwrite a newer state.
							if(addedSN == newestSN)
							{
								setPinCancelConfirmAction(cancelPINConfirmAP);
							}
							else
							{
							    EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Old Thread Ignore!(Thread id:" 
							    		+ Thread.currentThread().getId()+", SN:"+addedSN+", Newest SN:"+newestSN+")");
							}
						}
					});
					thCancelPinConfirm.setUncaughtExceptionHandler(uncaughtHandler);
					// Run Thread
					thCancelPinConfirm.start();
					
					
					// INFORM always answers NOT_READY at once. The listener's real choice is
					// collected by later POLLING_CHECK calls.
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY;
				}
				else if(status == d_CANCEL_PIN_CONFIRM_STATUS_POLLING_CHECK)
				{
					if(thCancelPinConfirm == null)
					{
						EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Err! Poll Check But Thread Not Exist-> Set To Cancel PIN");
						cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;			
						setPinCancelConfirmAction(cancelPINConfirm);
					}
					else
					{
						// If the listener thread threw, it never stored an answer, so CANCEL_PIN
						// is forced here. Without this, polling would see NOT_READY until it gave
						// up.
						boolean exceptionOccurs = getExceptionOccursFlag();
						if(exceptionOccurs == true)
						{
							EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm, Exception Occurs in AP! -> Ignore AP Return, Set To Cancel PIN");
							cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;												
							setPinCancelConfirmAction(cancelPINConfirm);
						}
						
						cancelPINConfirm = getPinCancelConfirmAction();
						boolean isThreadAlive = thCancelPinConfirm.isAlive();
						EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm Poll Check, Action",cancelPINConfirm);
		  				EMVTool.Debugger.addStr("EMVClass", "eventCancelPINConfirm Poll Check, Thread isAlive :"+String.valueOf(isThreadAlive));
						
						// Keep polling while the action is d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY(0)
						if(cancelPINConfirm != d_CANCEL_PIN_CONFIRM_ACTION_NOT_READY)
						{
							if(isThreadAlive == false)
							{
								// Release Thread
								thCancelPinConfirm = null;
							}
						}
					}
				}
				else if(status == d_CANCEL_PIN_CONFIRM_STATUS_CARD_REMOVED_ALERT)
				{
					// Card removal bumps the serial so a pending listener answer cannot replace
					// the abort. It answers without asking the listener.
					int addedSN = addThreadSN();
					
					setPinCancelConfirmAction(d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED);
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_ABORT_BY_CARD_REMOVED;
					
					EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm, Card Removed Return Action(Thread id:"
	                   		+ Thread.currentThread().getId()+", SN:"+addedSN+")", (int)cancelPINConfirm);
				}
				else
				{
					// An unknown status also bumps the serial, so a pending thread's answer is
					// ignored and CANCEL_PIN stands.
					addThreadSN();
					
					EMVTool.Debugger.addInt("EMVClass", "eventCancelPINConfirm, Unknown Status From SecuModu -> Set To Cancel PIN", (int)status);
					cancelPINConfirm = d_CANCEL_PIN_CONFIRM_ACTION_CANCEL_PIN;					
					setPinCancelConfirmAction(cancelPINConfirm);
				}	
				
				// Reply is 00 00 then the action byte, with header 3, the same as eventPINBypass.
				i = 4;
				cbCancelPINConfirmInReMapping[i++] = 0x00;
				cbCancelPINConfirmInReMapping[i++] = 0x00;
				cbCancelPINConfirmInReMapping[i++] = cancelPINConfirm;
				//------------------------------------------------------------------------------
				inSourceDataLen = (int)(i-4);
				cbCancelPINConfirmInReMapping[0] = (byte)(inSourceDataLen>>24);
				cbCancelPINConfirmInReMapping[1] = (byte)(inSourceDataLen>>16);
				cbCancelPINConfirmInReMapping[2] = (byte)(inSourceDataLen>>8);
				cbCancelPINConfirmInReMapping[3] = (byte)(inSourceDataLen>>0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventCancelPINConfirm Out", cbCancelPINConfirmInReMapping, i);			
				return 0;
			}	
						
			//--------------------------------------------------------------------------------------------
			@Override
			public int eventEMVCB_Fun_001(byte[] cbPinPadInfoInReMapping) 
			{
				EMVTool.Debugger.addStr("EMVClass", "eventPINPadInfo(Rsv01) >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				try
				{
					int 	i = 0;
					int 	inSourceDataLen = 0;
					int 	info = 0;
					int 	subInfo = 0;
					int 	outLen = 0;
					int 	eventPINPadInfoOut = 0;
					int 	respLenTmp = 0;
					int		oriMaxRespLen = 0;
					byte[] 	respBufTmp = new byte[8];

					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 24));
					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 16));
					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 8));
					inSourceDataLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 0));

					//------------------------------------------------------------------------------
					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINPadInfo In", cbPinPadInfoInReMapping, (4+inSourceDataLen));
					
					// When outLen is 0, info and subInfo stay 0 and the maximum size is read from
					// offset 6 rather than 10.
					outLen = 0;
					outLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 8));
					outLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 0));
					if(outLen > 0)
					{
						info = 0;
						info += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 8));
						info += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 0));
						subInfo = 0;
						subInfo += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 8));
						subInfo += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 0));				
					}

					oriMaxRespLen = 0;
					oriMaxRespLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 8));
					oriMaxRespLen += (((EMVTool.UnsignedConverter.unsignedByteToInt(cbPinPadInfoInReMapping[i++])) << 0));

					EMVTool.Debugger.addInt("EMVClass", "internal eventPINPadInfo, info", info);
					eventPINPadInfoOut = (int)internalEventPINPadInfo.eventPINPadInfo(info, subInfo);
					EMVTool.Debugger.addInt("EMVClass", "internal eventPINPadInfo, Out", eventPINPadInfoOut);

					respLenTmp = 0;
					i = 4;
					cbPinPadInfoInReMapping[i++] = 0;
					cbPinPadInfoInReMapping[i++] = 0;

					// For AP Out data buffer saving temporary variable, which will be copied into buffer later	
					int respLen = 0;

					// The record is always 7 bytes: AA AA, 02, two bytes of respLenTmp (always 0
					// here), then the listener result big-endian. For example, a result of 0x0123
					// ends in 01 23.
					respBufTmp[respLen++] = (byte)0XAA;
					respBufTmp[respLen++] = (byte)0XAA;
					respBufTmp[respLen++] = 2; // tag Len		
					respBufTmp[respLen++] = (byte)(respLenTmp>>8);  // tag value
					respBufTmp[respLen++] = (byte)(respLenTmp>>0);	 // tag value
					respBufTmp[respLen++] = (byte)(eventPINPadInfoOut>>8);  // tag value
					respBufTmp[respLen++] = (byte)(eventPINPadInfoOut>>0);  // tag value			

					// On success the reply is 00 00, a 2-byte length of 7, then the record. That
					// makes i 15 and the header 11.
					if(respLen <= oriMaxRespLen)
					{
						cbPinPadInfoInReMapping[i++] = (byte)(respLen>>8);
						cbPinPadInfoInReMapping[i++] = (byte)(respLen>>0);
						System.arraycopy(respBufTmp, 0, cbPinPadInfoInReMapping, i, respLen);
						i += respLen;
					}
					else
					{
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINPadInfo OutBuf Overflow, MaxSize", oriMaxRespLen);
						EMVTool.Debugger.addInt("EMVClass", "internalCB eventPINPadInfo OutBuf Overflow, DataLen", respLen);

						// If the caller allows fewer than 7 bytes, bytes 4..5 become 0F 02 and no
						// record is written. The header then reads 2.
						cbPinPadInfoInReMapping[4] = 0X000F;
						cbPinPadInfoInReMapping[5] = 2;
					}
					inSourceDataLen = (int)(i-4);
					cbPinPadInfoInReMapping[0] = (byte)(inSourceDataLen>>24);
					cbPinPadInfoInReMapping[1] = (byte)(inSourceDataLen>>16);
					cbPinPadInfoInReMapping[2] = (byte)(inSourceDataLen>>8);
					cbPinPadInfoInReMapping[3] = (byte)(inSourceDataLen>>0);

					EMVTool.Debugger.addHex("EMVClass", "internalCB eventPINPadInfo Out", cbPinPadInfoInReMapping, i);			
					// respLenTmp is never changed above, so this path always returns 0.
					return respLenTmp;
				}
				catch(Exception e)
				{
					EMVTool.Debugger.addStr("EMVClass", e.toString());
					return 0;
				}
			}
		}
    }
}

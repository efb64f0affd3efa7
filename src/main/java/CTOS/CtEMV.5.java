package CTOS;
import CTOS.emv.EMVVirtualPINPara;

import android.app.Activity;
import android.binder.aidl.IEMVCallback;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CtEMV {

	/**
	 * Holds the listeners and virtual PIN pad settings used by internalCallback. Each handler
	 * reads the listener field at call time, so a listener can be replaced between callbacks.
	 */
	private class EMVClass {
		private IEventOutputCardApdu internalEventOutputCardApdu;
		private IEventShowVirtualPIN internalEventShowVirtualPIN = null;
		private IEventFirstGenACTermDecision internalEventFirstGenACTermDecision = null;
		private IEventTxnForcedOnline internalEventTxnForcedOnline = null;
		private IEventShowVirtualPINEx internalEventShowVirtualPINEx = null;
		private IEventExceptionFileCheck internalEventExceptionFileCheck = null;
		private IEventCapkRevocationCheck internalEventCapkRevocationCheck = null;
		/**
		 * These three values go unchanged into the VirtualPINPad_KMS_Stytle constructor in
		 * eventShowVirtualPIN.
		 */
		private byte pinPadRandom = 1;
		private byte pinPadMoving = 0;
		private int pinPadStyle = 2;
		/**
		 * Set at the start of every eventShowVirtualPIN call, even when neither virtual PIN
		 * listener is set. Nothing here ever clears it.
		 */
		boolean isEventVirtualPINTriggered = false;

		// Every callback buffer starts with a 4-byte big-endian length, followed by the payload.
		// The reply is written back into the same buffer in the same layout.
		class internalCallback extends IEMVCallback.Stub {
			Activity activity;
			RelativeLayout layout;

			@Override
			public int onExceptionFileCheck(byte[] data) {
				Log.d("EMVClass", "onExceptionFileCheck >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onExceptionFileCheck In", data, inLen + 4);
				// Input layout is one length byte followed by that many field bytes. The field has
				// to be copied out before the reply overwrites the front of the same buffer.
				byte fieldLen = data[offset++];
				byte[] field = new byte[fieldLen];
				System.arraycopy(data, offset, field, 0, fieldLen);
				int end = offset + fieldLen;
				boolean found = EMVClass.this.internalEventExceptionFileCheck.eventExceptionFileCheck(field,
						fieldLen);
				// The reply is one byte, 1 if found and 0 otherwise, so outLen is always 1.
				int outPos = 4;
				if (found) {
					data[outPos++] = 1;
				} else {
					data[outPos++] = 0;
				}
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onExceptionFileCheck Out", data, outPos);
				return 0;
			}

			@Override
			public int onCapkRevocationCheck(byte[] data) {
				Log.d("EMVClass", "onCapkRevocationCheck >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				byte[] rid = new byte[5];
				byte[] serial = new byte[3];
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkRevocationCheck In", data, inLen + 4);
				// Input layout is a 5-byte RID, a 1-byte key index and a 3-byte serial, 9 bytes in
				// all. Every part is copied out before the reply reuses bytes 4 and up.
				System.arraycopy(data, offset, rid, 0, 5);
				offset += 5;
				short keyIndex = (short) EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]);
				System.arraycopy(data, offset, serial, 0, 3);
				offset += 3;
				boolean revoked = EMVClass.this.internalEventCapkRevocationCheck.eventCapkRevocationCheck(rid,
						keyIndex, serial);
				// The reply is one byte, 1 when revoked, so outLen is 1.
				int outPos = 4;
				if (revoked) {
					data[outPos++] = 1;
				} else {
					data[outPos++] = 0;
				}
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB onCapkRevocationCheck Out", data, outPos);
				return 0;
			}

			@Override
			public int eventOutputCardApdu(byte[] data) {
				Log.d("EMVClass", "eventOutputCardApdu >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventOutputCardApdu In", data, inLen + 4);
				// The payload is two blocks, each a 2-byte big-endian length and then its bytes:
				// first the command, then the response. For example, 00 05 plus 5 bytes, then 00
				// 02 plus 2 bytes.
				int commandLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				byte[] command = new byte[commandLen];
				System.arraycopy(data, offset, command, 0, commandLen);
				int responseOffset = offset + commandLen;
				int responseLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[responseOffset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[responseOffset++]) << 0);
				byte[] response = new byte[responseLen];
				System.arraycopy(data, responseOffset, response, 0, responseLen);
				int end = responseOffset + responseLen;
				EMVClass.this.internalEventOutputCardApdu.eventOutputCardApdu(command, commandLen, response, responseLen);
				int outPos = 4;
				// An all-zero header gives a reply of length 0. Whatever follows in the buffer is
				// not part of the reply.
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventOutputCardApdu Out", data, outPos);
				return 0;
			}

			@Override
			public int eventDisablePinNull(byte[] data) {
				Log.d("EMVClass", "eventDisablePinNull >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventDisablePinNull In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventDisablePinNull Out", data, outPos);
				return 0;
			}

			@Override
			public int eventFirstGenACTermDecision(byte[] data) {
				Log.d("EMVClass", "eventFirstGenACTermDecision >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventFirstGenACTermDecision In", data, inLen + 4);
				// The payload is one byte, the terminal decision. The listener's returned byte
				// becomes the 1-byte reply.
				byte termDecision = data[offset++];
				byte decision = EMVClass.this.internalEventFirstGenACTermDecision.eventFirstGenACTermDecision(termDecision);
				int outPos = 4;
				data[outPos++] = decision;
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventFirstGenACTermDecision Out", data, outPos);
				return 0;
			}

			@Override
			public int eventDisplayAppList(byte[] data) {
				return 0;
			}

			@Override
			public int eventInternalGetPinCancelKeyBypass(byte[] data) {
				Log.d("EMVClass", "eventInternalGetPinCancelKeyBypass >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventInternalGetPinCancelKeyBypass In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventInternalGetPinCancelKeyBypass Out", data, outPos);
				return 0;
			}

			@Override
			public int eventNonEmvCard(byte[] data) {
				Log.d("EMVClass", "eventNonEmvCard >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNonEmvCard In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNonEmvCard Out", data, outPos);
				return 0;
			}

			@Override
			public int eventMccsDynamicTerminalSupportAid(byte[] data) {
				return 0;
			}

			@Override
			public int eventNsiccPayment(byte[] data) {
				Log.d("EMVClass", "eventNsiccPayment >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNsiccPayment In", data, inLen + 4);
				int outPos = 4;
				data[0] = 0;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventNsiccPayment Out", data, outPos);
				return 0;
			}

			@Override
			public int eventTxnForcedOnline(byte[] data) {
				Log.d("EMVClass", "eventTxnForcedOnline >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				int offset = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[offset++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventTxnForcedOnline In", data, inLen + 4);
				// The input payload is logged but not read. The reply is the single byte from the
				// listener.
				byte forcedOnline = EMVClass.this.internalEventTxnForcedOnline.eventTxnForcedOnline();
				int outPos = 4;
				data[outPos++] = forcedOnline;
				int outLen = outPos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventTxnForcedOnline Out", data, outPos);
				return 0;
			}

			@Override
			public int eventShowVirtualPIN(byte[] data) {
				Log.d("EMVClass", "eventShowVirtualPIN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				EMVClass.this.isEventVirtualPINTriggered = true;
				int pos = 0;
				int inLen = 0 + (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 24)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 16)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 8)
						+ (EMVTool.UnsignedConverter.unsignedByteToInt(data[pos++]) << 0);
				EMVTool.Debugger.addInt("EMVClass", "In data Len", inLen);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventShowVirtualPIN In", data, inLen + 4);
				// The Ex listener takes precedence. The plain listener is used only when no Ex
				// listener is set. If neither is set, pos is still 4 from reading the header, so
				// the reply length is 0.
				if (EMVClass.this.internalEventShowVirtualPINEx != null) {
					// Stays 0 when getprop fails or no output line matches one of the three names,
					// and then the keys are sent unrotated.
					int rotateKeys = 0;
					// these device models need the key rectangles remapped
					try {
						Process process = Runtime.getRuntime().exec("getprop ro.oem.device");
						InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
						BufferedReader reader = new BufferedReader(streamReader);
						Object unused = null;
						String line;
						while ((line = reader.readLine()) != null) {
							EMVTool.Debugger.addStr("EMVClass",
									new StringBuilder().append("getprop ro.oem.device ID:").append(line).toString());
							if (line.equals("Saturn1000_Lane_Uart") || line.equals("S1L2") || line.equals("S1L2N")) {
								rotateKeys = 1;
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Each row needs at least 5 entries: left, top, right, bottom and one more
					// value sent as a single byte. Coordinates are sent as 16-bit big-endian, so
					// values above 65535 lose their high bits.
					int[][] keys = EMVClass.this.internalEventShowVirtualPINEx.eventShowVirtualPINEx();
					short status = (short) 0;
					pos = 4;
					data[pos++] = (byte) (status >> 8);
					data[pos++] = (byte) status;
					// Reply layout is a 2-byte status, the two fixed bytes 0 and 16, then a 2-byte
					// length of the key table, then 9 bytes per key.
					data[pos++] = 0;
					data[pos++] = 16;
					data[pos++] = 0;
					// Only the low byte of the table length is written, and the high byte is
					// always 0. That limits the table to 28 keys: 28 × 9 = 252.
					data[pos++] = (byte) (keys.length * 9);
					if (rotateKeys == 1) {
						for (int k = 0; k < keys.length; k++) {
							int left = keys[k][0];
							int top = keys[k][1];
							int right = keys[k][2];
							// This reduces to 720 - bottom. The x axis becomes 720 minus the old
							// y, and the new y is the old x. For example, left 100, top 200, right
							// 300, bottom 260 becomes 460, 100, 520, 300.
							int rotatedLeft = 720 - top - (keys[k][3] - top);
							int rotatedTop = left;
							int rotatedRight = 720 - top;
							int rotatedBottom = right;
							data[pos++] = (byte) (rotatedLeft >> 8);
							data[pos++] = (byte) rotatedLeft;
							data[pos++] = (byte) (rotatedTop >> 8);
							data[pos++] = (byte) rotatedTop;
							data[pos++] = (byte) (rotatedRight >> 8);
							data[pos++] = (byte) rotatedRight;
							data[pos++] = (byte) (rotatedBottom >> 8);
							data[pos++] = (byte) rotatedBottom;
							data[pos++] = (byte) keys[k][4];
						}
					} else {
						for (int k = 0; k < keys.length; k++) {
							data[pos++] = (byte) (keys[k][0] >> 8);
							data[pos++] = (byte) keys[k][0];
							data[pos++] = (byte) (keys[k][1] >> 8);
							data[pos++] = (byte) keys[k][1];
							data[pos++] = (byte) (keys[k][2] >> 8);
							data[pos++] = (byte) keys[k][2];
							data[pos++] = (byte) (keys[k][3] >> 8);
							data[pos++] = (byte) keys[k][3];
							data[pos++] = (byte) keys[k][4];
						}
					}
				} else if (EMVClass.this.internalEventShowVirtualPIN != null) {
					EMVVirtualPINPara para = EMVClass.this.internalEventShowVirtualPIN.eventShowVirtualPIN();
					short status = (short) 0;
					// The current orientation is saved so it can be restored after the pad is laid
					// out. 14 is ActivityInfo.SCREEN_ORIENTATION_LOCKED, which holds the
					// orientation while the pad is built.
					int requestedOrientation = para.activity.getRequestedOrientation();
					para.activity.setRequestedOrientation(14);
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventShowVirtualPIN, Get RequestedOrientation()",
							requestedOrientation);
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventShowVirtualPIN, Set RequestedOrientation()",
							14);
					int[][] pinPadLocation = new VirtualPINPad_KMS_Stytle(para.activity, para.layout,
							EMVClass.this.pinPadRandom, EMVClass.this.pinPadMoving, EMVClass.this.pinPadStyle)
							.getPINPadLocation();
					// Restored before any reply bytes are written, whether or not a layout came
					// back.
					para.activity.setRequestedOrientation(requestedOrientation);
					EMVTool.Debugger.addInt("EMVClass", "internalCB eventShowVirtualPIN, Restore RequestedOrientation",
							requestedOrientation);
					pos = 4;
					if (pinPadLocation != null) {
						data[pos++] = (byte) (status >> 8);
						data[pos++] = (byte) status;
						data[pos++] = 0;
						data[pos++] = 16;
						data[pos++] = 0;
						// As a signed byte, -112 is 0x90 = 144, which is 16 keys × 9 bytes. This
						// branch therefore needs at least 16 rows of 5 entries from
						// getPINPadLocation.
						data[pos++] = -112;
						for (int k = 0; k < 16; k++) {
							data[pos++] = (byte) (pinPadLocation[k][0] >> 8);
							data[pos++] = (byte) pinPadLocation[k][0];
							data[pos++] = (byte) (pinPadLocation[k][1] >> 8);
							data[pos++] = (byte) pinPadLocation[k][1];
							data[pos++] = (byte) (pinPadLocation[k][2] >> 8);
							data[pos++] = (byte) pinPadLocation[k][2];
							data[pos++] = (byte) (pinPadLocation[k][3] >> 8);
							data[pos++] = (byte) pinPadLocation[k][3];
							data[pos++] = (byte) pinPadLocation[k][4];
						}
					} else {
						// When no layout is returned, the status becomes 0x0002 and the table is
						// still 144 zero bytes. The reply keeps the same 150-byte length as a
						// successful one.
						data[pos++] = 0;
						data[pos++] = 0;
						data[pos++] = 0;
						data[pos++] = 2;
						data[pos++] = 0;
						data[pos++] = -112;
						for (int k = 0; k < 16; k++) {
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
							data[pos++] = 0;
						}
					}
				}
				// pos already counts the 4 header bytes. For example, a 16-key table gives pos 154
				// and outLen 150.
				int outLen = pos - 4;
				data[0] = (byte) (outLen >> 24);
				data[1] = (byte) (outLen >> 16);
				data[2] = (byte) (outLen >> 8);
				data[3] = (byte) (outLen >> 0);
				EMVTool.Debugger.addHex("EMVClass", "internalCB eventShowVirtualPIN Out", data, pos);
				return 0;
			}
		}
	}

}

package CTOS;
import CTOS.emv.EMVAppListExData;
import CTOS.emv.EMVByteBufData;
import CTOS.emv.EMVOnlinePinData;
import CTOS.emv.EMVVirtualPINPara;

/**
 * Holds only nested callback interfaces. Each one except IEMVSpecialEvent declares a single
 * abstract method, so it can be implemented with a lambda or method reference.
 */
public class CtEMV {
    public interface IEventAppListEx extends IEMVSpecialEvent { int eventAppListEx(EMVAppListExData para); }
    public interface IEventPINPadInfo extends IEMVSpecialEvent { int eventPINPadInfo(int type, int para); }
    public interface IEventOfflinePINVerifyResult  extends IEMVSpecialEvent { int eventOfflinePINVerifyResult(int para); }
    public interface IEventFirstGenACTermDecision  extends IEMVSpecialEvent { byte eventFirstGenACTermDecision(byte type); }
    public interface IEventForcedAcceptance  extends IEMVSpecialEvent { byte eventForcedAcceptance(); }
    public interface IEventDebugMsg  extends IEMVSpecialEvent { int eventDebugMsg(byte[] msg, int length); }
    public interface IEventOfflinePinBlockGet  extends IEMVSpecialEvent { int eventOfflinePinBlockGet(); }
    public interface IEventOnlinePinBlockGet  extends IEMVSpecialEvent { int eventOnlinePinBlockGet(EMVOnlinePinData para); }
    public interface IEventGetPINDone  extends IEMVSpecialEvent { int eventGetPINDone(); }
    public interface IEventPINOtherKeys extends IEMVSpecialEvent { int eventPINOtherKeys(short allKeys, int keyIn); }
    public interface IEventCancelPINConfirm extends IEMVSpecialEvent { byte eventCancelPINConfirm(byte PINPadKey); }
    public interface IEventShowVirtualPINEx extends IEMVSpecialEvent { int[][] eventShowVirtualPINEx(); }
    public interface IEventExceptionFileCheck extends IEMVSpecialEvent { boolean eventExceptionFileCheck(byte[] Pan, byte Psn); }
    /// <summary>
	/// Get txn total amount
	/// </summary>
    public interface IEventTotalAmountGet extends IEMVSpecialEvent { EMVByteBufData eventTotalAmountGet(byte[] transType, byte transCurrency); }
	public interface IEventTxnForcedOnline extends IEMVSpecialEvent { byte eventTxnForcedOnline(); }
    public interface IEventPINBypass extends IEMVSpecialEvent { byte eventPINBypass(); }
	public interface IEventShowVirtualPIN extends IEMVSpecialEvent { EMVVirtualPINPara eventShowVirtualPIN(); }
    public interface IEventOutputCardApdu extends IEMVSpecialEvent { void eventOutputCardApdu(byte[] cmdData, int cmdLen, byte[] rspData, int rspLen); }
	/**
	 * Marker with no methods. Every callback interface in this class extends it, so any of them
	 * can be passed or stored as this one type and told apart with instanceof.
	 */
	public interface IEMVSpecialEvent {}
}

package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     short                               version;    /**< Added the parameter "version" to trace the members information.
 *     short                               appNum;     /**< Application list count.
 *     struct EMVAppinfo                   *appInfo;   /**< Pointer to the first item.
 *     short                               appSelectedIndex;
 *     struct EMVPrevSelErr                appPrevSelErr;
 * } EMVAppListExData;
 * </pre>
 */
public class EMVAppListExData {
	public int   version;                       ///< Added the parameter "version" to trace the members information.
    public short appNum;                        ///< Application list count.
    /**
     * Stays null until assigned; appNum holds the count separately from this array's length.
     */
    public EMVAppInfo appInfo[];                ///< Pointer to the first item.
    public short   appSelectedIndex;
    /**
     * Allocated up front, so this member is non-null on a new instance.
     */
    public EMVPrevSelErr appPrevSelErr = new EMVPrevSelErr();
}

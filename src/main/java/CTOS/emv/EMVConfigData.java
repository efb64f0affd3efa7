package CTOS.emv;

/**
 * <pre>
 * struct
 * {
 *     int version;                                 /**< Added the parameter "version" to trace the members information. 
 *     char *configFilename;                        /**< Pointer to the configuration value or config filename, based on isSelActive. 
 *     unsigned char  isSelActive;                  /**< Param for select active application list index or config file name for application list.
 *     unsigned char selIndex;                      /**< Param for active TVR/TSI table index.
 *     unsigned char action;                        /**< Param for action the config struction pointer point to 
 * } EMVConfigData;
 * </pre>
 */
public class EMVConfigData {
	public int version;                                 ///< Added the parameter "version" to trace the members information.
    /**
     * Holds either a configuration value or a file name; isSelActive decides which reading
     * applies.
     */
    public String configFilename;                        ///< Pointer to the configuration value or config filename, based on isSelActive.
    /**
     * Java bytes are signed, so codes above 0x7F read negative; mask with 0xFF before comparing,
     * e.g. (byte)0x80 & 0xFF is 128.
     */
    public byte isSelActive;                            ///< Param for select active application list index or config file name for application list.
    public byte selIndex;                               ///< Param for active TVR/TSI table index.
    public byte action;                                 ///< Param for action the config struction pointer point to
}

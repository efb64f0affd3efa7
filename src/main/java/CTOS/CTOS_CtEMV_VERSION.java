/*
 * Logs one debug line under the tag CTOS.CtEMV_jar, made by joining the version, date and
 * build-number strings in that order.
 */
package CTOS;

import android.util.Log;

final class CTOS_CtEMV_VERSION {

    private final static String CTOS_CtEMV_JAR_VERSION_STR = "v0.0.77" ;
    private final static String CTOS_CtEMV_JAR_DATE_STR    = "-20241202" ;
    private final static String CTOS_CtEMV_JAR_BUILD_NUM_STR = "-00000001";

    
    protected final static void showVersion() {
        Log.d("CTOS.CtEMV_jar", 
           CTOS_CtEMV_JAR_VERSION_STR + CTOS_CtEMV_JAR_DATE_STR + CTOS_CtEMV_JAR_BUILD_NUM_STR
        );
    }


}

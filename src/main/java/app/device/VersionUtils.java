/*
 * Decides whether a server version is newer than the fixed current version "0.4". Both strings are
 * split on dots and the parts are compared one by one as integers.
 */
package app.device;

import android.util.Log;

import java.util.Arrays;

public class VersionUtils {
    public static final String TAG = "CommonUtils";
    /**
     * Returns true only when the first differing part is larger on the server side: "0.10" gives
     * true because 10 is greater than 4, while "0.3.9" gives false. An empty string gives false.
     */
    public static boolean isUpdateRequired(String newVersion){
        boolean isNeedUpdate = false;
        if ((!newVersion.isEmpty())) {
            // A non-numeric part throws NumberFormatException before isNeedUpdate is set, so the
            // result stays false.
            try {
                String curAppVersion = "0.4";
                String[] curAppVersionSplit = curAppVersion.split("\\.");
                String[] serverAppVersionSplit = newVersion.split("\\.");
                Log.e("CommonUtils", "curAppVersionSplit=" + Arrays.toString(curAppVersionSplit));
                Log.e("CommonUtils", "serverAppVersionSplit=" + Arrays.toString(serverAppVersionSplit));
                // A missing part counts as 0, so 0.4 and 0.4.0 are the same version.
                for (int i = 0; i < Math.max(curAppVersionSplit.length, serverAppVersionSplit.length); i++) {
                    int curAppVersionS = i < curAppVersionSplit.length ? Integer.parseInt(curAppVersionSplit[i]) : 0;
                    int serverAppVersionS = i < serverAppVersionSplit.length ? Integer.parseInt(serverAppVersionSplit[i]) : 0;
                    if (curAppVersionS != serverAppVersionS) {
                        if (curAppVersionS < serverAppVersionS) isNeedUpdate = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("CommonUtils", "compareVersion() isNeedUpdate=" + isNeedUpdate);
        return isNeedUpdate;
    }
}

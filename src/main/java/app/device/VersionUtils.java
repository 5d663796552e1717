package app.device;

import android.util.Log;

import java.util.Arrays;

public class VersionUtils {
    public static final String TAG = "CommonUtils";
    public static boolean isUpdateRequired(String newVersion){
        boolean isNeedUpdate = false;
        if ((!newVersion.isEmpty())) {
            try {
                String curAppVersion = "0.4";
                String[] curAppVersionSplit = curAppVersion.split("\\.");
                String[] serverAppVersionSplit = newVersion.split("\\.");
                Log.e("CommonUtils", "curAppVersionSplit=" + Arrays.toString(curAppVersionSplit));
                Log.e("CommonUtils", "serverAppVersionSplit=" + Arrays.toString(serverAppVersionSplit));
                if (curAppVersionSplit.length != serverAppVersionSplit.length) {
                    isNeedUpdate = false;
                } else {
                    for (int i = 0; i < curAppVersionSplit.length; i++) {
                        int curAppVersionS = Integer.parseInt(curAppVersionSplit[i]);
                        int serverAppVersionS = Integer.parseInt(serverAppVersionSplit[i]);
                        if (curAppVersionS != serverAppVersionS) {
                            if (curAppVersionS < serverAppVersionS) isNeedUpdate = true;
                            break;
                        }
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

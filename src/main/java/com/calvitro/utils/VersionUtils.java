/*
 * Reads this app's version name and compares dotted numeric version strings. isNew splits both
 * strings on dots and pads the shorter one with zeros through fix. It then compares the parts from
 * left to right.
 */
package com.calvitro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvitro.R;

public class VersionUtils {
    
    /**
     * Unfilled trailing slots stay 0, so "1.2" compares as 1.2.0. A non-numeric part throws
     * NumberFormatException.
     */
    private static int[] fix(String[] version, int size) {
        int[] fixed = new int[size];
        for (int i = 0; i < version.length; i++) {
            fixed[i] = Integer.valueOf(version[i]);
        }
        return fixed;
    }
    
    /**
     * 获取版本名
     * 
     * */
    public static String getZensalorVersionName(Context context, boolean needCode) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            if (needCode) {
                // With needCode, the version name and version code are inserted into the
                // version_name_with_code string.
                versionName = context.getString(R.string.version_name_with_code, packInfo.versionName,
                        packInfo.versionCode);
            } else {
                versionName = packInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns true only when the first differing part is larger in newVersion. For example, "1.9"
     * to "1.10" compares 9 with 10 and returns true, while "1.2" against "1.2.0" is equal and
     * returns false.
     */
    public static boolean isNew(String oldVersion, String newVersion) {
        if (oldVersion.equals(newVersion))
            return false;
        String[] olds = oldVersion.split("\\.");
        String[] news = newVersion.split("\\.");
        int max = 0;
        if (news.length > olds.length) {
            max = news.length;
        } else {
            max = olds.length;
        }
        int[] oldVersions = fix(olds, max);
        int[] newVersions = fix(news, max);
        for (int i = 0; i < max; i++) {
            if (newVersions[i] > oldVersions[i]) {
                return true;
            } else if (newVersions[i] < oldVersions[i]) {
                return false;
            }
        }
        return false;
    }
}

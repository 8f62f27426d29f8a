/*
 * Keeps the application context in a static field so the package version name can be read without
 * a Context at hand; setApplicationContext must run before getVersionName.
 */
package com.jalvezo.fastfourier.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil
{
    private static Context sApplicationContext = null;

    public static void setApplicationContext(Context context)
    {
        sApplicationContext = context.getApplicationContext();
    }

    public static String getVersionName()
    {
        String versionName = "";

        try
        {
            // Returns the empty string when the package lookup fails.
            versionName = sApplicationContext.getPackageManager().getPackageInfo(sApplicationContext.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Keep empty
        }

        return versionName;
    }
}

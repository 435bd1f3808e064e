/*
 * Reads "PackagePara" as package:class and "ApkFile" as an APK path from its intent, then
 * finishes. If the package is already installed, the app is launched; if not, the installer is
 * started and a launch is tried right after. The four-argument ExcuteApp starts the named activity
 * with a "Para" extra, and falls back to the package's launch intent when that activity is not
 * exported or cannot be looked up.
 */
package com.ixrinix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.miraria.mobiletool.BaseHelper;

public class ProcessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String PackagePara = intent.getStringExtra("PackagePara");
            String ApkFile = intent.getStringExtra("ApkFile");

            if (PackagePara != null && ApkFile != null) {
                if (PackagePara.contains(":")) {
                    // For example "com.a:com.a.Main" gives package "com.a" and class "com.a.Main";
                    // any text after a second ":" is ignored.
                    String packageName = PackagePara.split(":")[0];
                    String className = PackagePara.split(":")[1];
                    processApkPath(this, packageName, className, ApkFile);
                }
            }
        }
        // Always finishes, with or without valid extras.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static boolean InstallAPK(Context context, String ApkPath) {
        // Mode 644 lets other users read the file, so the package installer can open it.
        BaseHelper.chmod("644", ApkPath);
        boolean bFlag = true;
        try {
            Intent intent = new Intent( Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType( Uri.parse("file://" + ApkPath),"application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            bFlag = false;
        }
        return bFlag;
    }

    public boolean hasInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws when the package is not installed, which this maps to false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }

        return packageInfo != null;
    }

    public boolean ExcuteApp(Context context, String packageName,
            String className) {
        return ExcuteApp(context, packageName, className, "");
    }


    public void processApkPath(Context context, String packageName, String className, String ApkPath) {
        if (hasInstalled(context, packageName)) {
            ExcuteApp(context, packageName, className);
        } else if (InstallAPK(context, ApkPath)) {
            ExcuteApp(context, packageName, className);
        }
    }

    public boolean ExcuteApp(Context context, String packageName,
            String className, String para) {
        try {
            ComponentName cn = new ComponentName(packageName, className);
            ActivityInfo nfo = context.getPackageManager().getActivityInfo(cn, 0);
            // Another app cannot start an activity that is not exported, so the package's launch
            // intent is used instead.
            if (!nfo.exported) {
                return ExcuteApp(context, packageName);
            }
            Intent it = new Intent();
            it.setComponent(new ComponentName(nfo.applicationInfo.packageName,nfo.name));
            it.setAction(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.putExtra("Para", para);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(it);
            } catch (ActivityNotFoundException | SecurityException e) {
                return false;
            }
            return true;
        } catch (Exception e) {
        	
        	// Other errors, such as getActivityInfo not finding the component, fall back to the
        	// launch intent; if that also throws, the result is false.
        	try {
        		return ExcuteApp(context, packageName);
        	}catch (Exception e2) {
				
			}
        	
            return false;
        }
    }

    public boolean ExcuteApp(Context context, String packageName) {
        try {
            // Any failure here, including the package having no launcher activity, is caught and
            // reported as false.
            Intent it = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(it);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

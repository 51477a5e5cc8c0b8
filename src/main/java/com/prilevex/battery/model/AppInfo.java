/*
 * Keeps the display label and icon of one installed app, looked up through the PackageManager in
 * load; the two getters only return what the latest load stored, so they give null until load has
 * run.
 */
package com.prilevex.battery.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app's label and icon, read from the PackageManager.
 */
public class AppInfo {
    private String name;
    private Drawable icon;

    /**
     * Must run before the getters; when the package is not installed, NameNotFoundException is
     * caught and the package name and the platform's default activity icon are stored in place of
     * the app's own label and icon.
     */
    public void load(String packageName, String versionName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            name = packageManager.getApplicationLabel(applicationInfo).toString();
            icon = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            name = packageName;
            icon = packageManager.getDefaultActivityIcon();
        }
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}

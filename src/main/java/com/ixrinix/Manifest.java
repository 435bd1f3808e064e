/*
 * Holds the download-manager permission name as a constant under Manifest.permission.
 */
package com.ixrinix;

public final class Manifest {
public static final class permission {
    public static final String ACCESS_DOWNLOAD_MANAGER = "android.permission.ACCESS_DOWNLOAD_MANAGER";
}
}

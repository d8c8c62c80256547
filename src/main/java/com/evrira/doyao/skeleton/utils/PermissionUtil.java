package com.evrira.doyao.skeleton.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public abstract class PermissionUtil {
    /**
     * check if all the permissions are granted
     * @param grantResults grantResults in onPermissionResult
     * @return if all granted,return true
     */
    public static boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * check the permissions
     * @param activity activity
     * @param permissions target permissions
     * @return true if all the permissions are granted or the platform is not MNC
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions){
        if (isMNC()){
            for (String permission:permissions){
                if (ContextCompat.checkSelfPermission(activity, permission)!= PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * check the permission
     * @param activity activity
     * @param permission target permission
     * @return true if the permission is granted or the platform is not MNC
     */
    public static boolean hasSelfPermission(Activity activity, String permission){
        return !isMNC() || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * check if the platform is MNC (preview codename or Android 6 and later)
     * @return true or false
     */
    public static boolean isMNC(){
        return "MNC".equals(Build.VERSION.CODENAME) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}

/*
 * Checks whether a service whose class name matches the given string is among the running services
 * that ActivityManager reports.
 */
package com.wq.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class ServiceUtil {

    /**
     * 判断服务是否运行
     */
    public static boolean isWorked(String serviceName, Context context) {
        if (TextUtils.isEmpty(serviceName) || context == null) {
            return false;
        }

        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        // Only the first 30 running services reported are examined.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            String tempName = runningService.get(i).service.getClassName().toString().trim();
            // The whole class name must match exactly, so callers pass the package-qualified name,
            // not the simple class name.
            if (serviceName.equals(tempName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}

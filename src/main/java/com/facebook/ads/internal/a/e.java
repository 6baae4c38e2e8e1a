/*
 * Decides whether an ad counts as invalidated, based on whether any package from a given list is
 * installed on the device. A JSON array of package names can be turned into a de-duplicated set.
 * The main check reads the expected status, the package collection and a token from the nested
 * interface, in that order, and probes each package through the PackageManager. If the installed
 * state matches the expected status, it passes the token to the callback, or logs an error when
 * there is no token.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

public class e {
    /**
     * Returns null, not an empty set, for a null or empty array. The HashSet collapses repeated
     * names, so ["x","x"] yields {x}.
     */
    public static Collection<String> a(JSONArray packageNames) {
        if (packageNames == null || packageNames.length() == 0) {
            return null;
        }
        Set<String> parsedPackageNames = new HashSet<>();
        for (int i = 0; i < packageNames.length(); i++) {
            parsedPackageNames.add(packageNames.optString(i));
        }
        return parsedPackageNames;
    }

    // Reports the ad as invalidated when the install state of the listed packages matches the expected status.
    public static boolean a(final Context context, final a invalidationInfo, com.facebook.ads.internal.o.c callback) {
        d invalidationStatus = invalidationInfo.a();
        if (invalidationStatus == null || invalidationStatus == d.NONE) {
            return false;
        }
        Collection<String> invalidationStatusPackageNames = invalidationInfo.b();
        if (invalidationStatusPackageNames == null || invalidationStatusPackageNames.isEmpty()) {
            return false;
        }
        Iterator<String> iterator = invalidationStatusPackageNames.iterator();
        boolean installed = false;
        // Stops at the first installed package, so "installed" means any of them. For example,
        // with status INSTALLED and packages {x,y}, if only y is installed the statuses match and
        // the ad is invalidated.
        while (iterator.hasNext()) {
            if (a(context, iterator.next())) {
                installed = true;
                break;
            }
        }
        // Any status other than INSTALLED (NONE was rejected above) requires that none of the
        // packages be installed.
        if (installed != (invalidationStatus == d.INSTALLED)) {
            return false;
        }
        String invalidationToken = invalidationInfo.c();
        if (TextUtils.isEmpty(invalidationToken)) {
            // Still reports the ad as invalidated even though there is no token, but the callback
            // is not called.
            com.facebook.ads.internal.s.d.a.a(context, "api", com.facebook.ads.internal.s.d.b.j, new Exception("Ad is invalidated without token."));
            return true;
        }
        callback.b(invalidationToken, null);
        return true;
    }

    /**
     * Returns false for an empty name. Any RuntimeException from the lookup is also treated as not
     * installed.
     */
    public static boolean a(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e2) {
            return false;
        }
    }

    public interface a {
        d a();

        Collection<String> b();

        String c();
    }
}

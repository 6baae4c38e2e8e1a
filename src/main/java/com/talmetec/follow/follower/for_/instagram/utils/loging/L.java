/*
 * Declares static d, v and e methods that take a message, plus private helpers that turn the
 * current call stack into a location tag naming the caller's class, method and line.
 */
package com.talmetec.follow.follower.for_.instagram.utils.loging;

import android.text.TextUtils;

public class L {
    public static void d(String message) {
    }

    public static void v(String message) {
    }

    public static void e(String message) {
    }

    /**
     * Skips stack frames until the first one from L, or from a nested class matched by prefix. It
     * then returns the first later frame from another class as "[Name:method:line]: ". A frame
     * whose class cannot be loaded is passed over, and "[]: " is the fallback.
     */
    private static String getLocation() {
        final String className = L.class.getName();
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        for (int i = 0; i < traces.length; i++) {
            StackTraceElement trace = traces[i];

            try {
                if (found) {
                    if (!trace.getClassName().startsWith(className)) {
                        Class<?> clazz = Class.forName(trace.getClassName());
                        return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(className)) {
                    found = true;
                    continue;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }

        return "[]: ";
    }

    /**
     * Return the class name of a class
     *
     * @param clazz The class object of the class
     * @return The name of the class
     */
    private static String getClassName(Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }

            // Anonymous classes have an empty simple name, so the name of the enclosing class is
            // used instead.
            return getClassName(clazz.getEnclosingClass());
        }

        return "";
    }
}

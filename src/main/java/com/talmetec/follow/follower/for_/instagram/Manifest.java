/*
 * Holds the app's C2D_MESSAGE permission name; the string spells for, which the Java package must
 * write as for_.
 */
package com.talmetec.follow.follower.for_.instagram;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.talmetec.follow.follower.for.instagram.permission.C2D_MESSAGE";
  }
}

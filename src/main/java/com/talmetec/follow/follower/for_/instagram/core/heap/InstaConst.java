/*
 * Holds the single static Instagram4Android client through which PhotoHeap sends its feed
 * requests.
 */
package com.talmetec.follow.follower.for_.instagram.core.heap;

import dev.niekirk.com.instagram4android.Instagram4Android;

public class InstaConst {
    public static Instagram4Android instagram4Android;
}

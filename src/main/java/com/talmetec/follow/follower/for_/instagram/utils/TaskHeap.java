/*
 * Keeps the current Orders task in one static, process-wide field.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import com.talmetec.follow.follower.for_.instagram.model.Orders;

public class TaskHeap {
    public static Orders currentTask;
}

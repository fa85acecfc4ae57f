/*
 * Three kinds of push message: task, payment and status.
 */
package com.galrotix.epicentrk.data;

public enum PushMessageType {
    PUSH_TYPE_TASK,
    PUSH_TYPE_PAY,
    PUSH_TYPE_STATUS,
}

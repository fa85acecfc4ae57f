/*
 * Empty class with no fields, so only its type distinguishes it.
 */
package com.galrotix.epicentrk.event;

public class ResetUnreadMessagesCountEvent {

}

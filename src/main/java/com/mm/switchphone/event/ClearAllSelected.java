/*
 * Event type with no fields; the class itself is the whole message.
 */
package com.mm.switchphone.event;

public class ClearAllSelected {
}

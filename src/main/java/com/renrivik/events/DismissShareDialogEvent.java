/*
 * ShareMediaActivity finishes when it receives this event, which closes the share flow.
 */
package com.renrivik.events;

public class DismissShareDialogEvent extends Event {
}

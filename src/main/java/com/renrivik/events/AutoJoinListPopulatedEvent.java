/*
 * Bus event with no data; posting it is the whole signal.
 */
package com.renrivik.events;

public class AutoJoinListPopulatedEvent extends Event {
}

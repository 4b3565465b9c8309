package com.renrivik.extensions;

/**
 * A ping as a full IQ round trip through the BOSH connection manager to the server; the caller
 * gives it an id and matches the answer by that id.
 */
public class FatPingPacket extends PingPacket {
}

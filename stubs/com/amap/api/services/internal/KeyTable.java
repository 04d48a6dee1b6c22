/*
 * Stand-in for the AMap search SDK's key table (outside code that can't be had): the SDK's own key
 * and IV are not here, so both are empty and ByteCodec's cipher refuses them (it answers empty).
 */
package com.amap.api.services.internal;

final class KeyTable {
    static final byte[] key = new byte[0];
    static final byte[] iv = new byte[0];
}

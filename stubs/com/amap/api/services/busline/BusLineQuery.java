/*
 * Stand-in for the AMap search SDK's bus line query (outside code that can't be had): the SDK's
 * internal holders name the type; nothing here searches bus lines.
 */
package com.amap.api.services.busline;

public class BusLineQuery {
}

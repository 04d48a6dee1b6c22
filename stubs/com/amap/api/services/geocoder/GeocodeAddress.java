/*
 * Stand-in for the AMap search SDK's geocoded address (outside code that can't be had): the SDK's
 * internal holders name the type; nothing here geocodes through it.
 */
package com.amap.api.services.geocoder;

public class GeocodeAddress {
}

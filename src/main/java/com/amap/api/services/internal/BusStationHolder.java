/*
 * Wraps a single BusStationQuery in a public, mutable field, with no behavior.
 */
package com.amap.api.services.internal;

import com.amap.api.services.busline.BusStationQuery;

public final class BusStationHolder
{
  public BusStationQuery busStation;
}

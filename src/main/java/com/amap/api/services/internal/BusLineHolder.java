/*
 * Wraps a single BusLineQuery in a public, mutable field, with no behavior.
 */
package com.amap.api.services.internal;

import com.amap.api.services.busline.BusLineQuery;

public final class BusLineHolder
{
  public BusLineQuery busLine;
}

/*
 * Wraps a single GeocodeAddress in a public, mutable field, with no behavior.
 */
package com.amap.api.services.internal;

import com.amap.api.services.geocoder.GeocodeAddress;

public final class GeocodeHolder
{
  public GeocodeAddress geocodeAddress;
}

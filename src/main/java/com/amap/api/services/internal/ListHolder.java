/*
 * Wraps a raw, untyped List in a public, mutable field, with no behavior.
 */
package com.amap.api.services.internal;

import java.util.List;

public final class ListHolder
{
  public List list;
}

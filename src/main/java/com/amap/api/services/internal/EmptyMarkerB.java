/*
 * A final class with no members, carrying no state or behavior.
 */
package com.amap.api.services.internal;

public final class EmptyMarkerB
{
}

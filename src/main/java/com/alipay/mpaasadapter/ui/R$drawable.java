package com.alipay.mpaasadapter.ui;

/**
 * These IDs must keep the same values as the ones in the packaged resource table, or the lookups
 * resolve to other resources.
 */
public final class R$drawable {

	/**
	 * Resource ID for the my location icon
	 */
	public static final int location = 0x22020000;

	/**
	 * Resource ID for the marker icon
	 */
	public static final int marker = 0x22020001;
	
}

/*
 * Integer view resource IDs, kept as constants for lookup by view.
 */
package com.alipay.mpaasadapter.ui;

/**
 * 视图资源ID
 *
 */
public final class R$id {
	
	public static final int container = 0x22050000;
	
	public static final int aptitlebar = 0x22050001;
	
}

package com.alipay.ma.parser;

import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.f;

/**
 * Base of the per-code-type result parsers: each turns the scan engine's raw decode result into a
 * typed scan result, or returns null when the raw result fails its kind's check.
 */
public abstract class MaParSer {

	/**
	 * Implementations return null rather than throw when maResult fails their check.
	 */
	public abstract c decode(f maResult);
}

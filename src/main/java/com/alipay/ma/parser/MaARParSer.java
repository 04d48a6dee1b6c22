/*
 * Returns null unless a.b accepts the input's a and b; otherwise wraps fields f, c, m, o and n, in
 * that order, in a new c.
 */
package com.alipay.ma.parser;

import com.alipay.ma.analyze.b.a;
import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.f;

/**
 * 
 * AR结果处理器
 *
 */
public class MaARParSer extends MaParSer {

	@Override
	public c decode(f maResult) {
		boolean decodeResult = a.b(maResult.a,maResult.b);
		if(!decodeResult){
			return null;
		}
		c arResult =  new c(maResult.f,maResult.c,maResult.m,maResult.o,maResult.n);
		return arResult;
	}

}

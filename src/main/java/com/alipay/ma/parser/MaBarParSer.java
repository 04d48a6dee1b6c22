/*
 * Returns null unless a.a accepts the input's a and b; otherwise builds a c from a.a applied to
 * the whole input, plus field c.
 */
package com.alipay.ma.parser;

import com.alipay.ma.analyze.b.a;
import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.f;

public class MaBarParSer extends MaParSer {

	@Override
	public c decode(f maResult) {
		boolean decodeResult = a.a(maResult.a,maResult.b);
		if(!decodeResult){
			return null;
		}
		c barResult = new c(a.a(maResult),maResult.c);
		return barResult;
	}

}

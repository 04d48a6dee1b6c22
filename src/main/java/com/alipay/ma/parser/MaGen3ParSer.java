/*
 * Returns null unless the three-argument a.b accepts the input's a, f and b; otherwise wraps f and
 * c in a new c.
 */
package com.alipay.ma.parser;

import com.alipay.ma.analyze.b.a;
import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.f;

public class MaGen3ParSer extends MaParSer {

	@Override
	public c decode(f maResult) {
		boolean barResult = a.b(maResult.a, maResult.f, maResult.b);
		if(!barResult){
			return null;
		}
		c gen3Result = new c(maResult.f,maResult.c);
		return gen3Result;
	}

}

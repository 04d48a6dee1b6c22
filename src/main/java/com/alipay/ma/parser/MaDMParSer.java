/*
 * Returns null unless a.a accepts the input's a field alone; otherwise wraps fields f and c in a
 * new c.
 */
package com.alipay.ma.parser;

import com.alipay.ma.analyze.b.a;
import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.f;

public class MaDMParSer extends MaParSer{

	@Override
	public c decode(f maResult) {
		boolean decResult = a.a(maResult.a);
		if(!decResult){
			return null;
		}
		c qrResult = new c(maResult.f,maResult.c);
		return qrResult;
	}


}

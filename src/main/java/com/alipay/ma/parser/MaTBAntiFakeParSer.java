/*
 * Returns null unless a.a accepts the input's a and f fields; otherwise returns a d built from f,
 * c and e.
 */
package com.alipay.ma.parser;

import com.alipay.ma.analyze.b.a;
import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.d;
import com.alipay.ma.common.b.f;

/**
 * 淘宝二维码解码结果处理
 *
 */
public class MaTBAntiFakeParSer extends MaParSer{

	@Override
	public c decode(f maResult) {
		boolean decResult = a.a(maResult.a,maResult.f);
		if(!decResult){
			return null;
		}
		d qrResult = new d(maResult.f,maResult.c,maResult.e);
		return qrResult;
	}


}

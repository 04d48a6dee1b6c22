/*
 * Converts an f into an a built from fields f and c plus Base64 text of d, or returns null when
 * com.alipay.ma.analyze.b.a.c rejects a, f and b.
 */
package com.alipay.ma.parser;

import android.util.Base64;

import com.alipay.ma.common.b.a;
import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.f;

public class Ma4GParSer extends MaParSer {

	@Override
	public c decode(f maResult) {
		boolean decodeResult = com.alipay.ma.analyze.b.a.c(maResult.a,maResult.f,maResult.b);
		if(!decodeResult){
			return null;
		}
		String authToken = Base64.encodeToString(maResult.d,Base64.DEFAULT);
		a ma4GGResult = new a(maResult.f,maResult.c,authToken);
		return ma4GGResult;
	}
}

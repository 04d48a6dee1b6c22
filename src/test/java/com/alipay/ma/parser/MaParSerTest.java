/*
 * Checks the parsers: raw builds a result with a kind, a fixed 7 and a text, and each test hands
 * it to one parser. A parser of the matching kind returns a typed result with fields copied
 * across; another parser returns null.
 */
package com.alipay.ma.parser;

import com.alipay.ma.common.b.a;
import com.alipay.ma.common.b.c;
import com.alipay.ma.common.b.d;
import com.alipay.ma.common.b.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alipay.ma.analyze.b.a.KIND_4G;
import static com.alipay.ma.analyze.b.a.KIND_AR;
import static com.alipay.ma.analyze.b.a.KIND_BAR;
import static com.alipay.ma.analyze.b.a.KIND_GEN3;
import static com.alipay.ma.analyze.b.a.KIND_TB_ANTI_FAKE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The scan engine hands each raw result to the parser of its kind, which types it or refuses it. */
@RunWith(RobolectricTestRunner.class)
public class MaParSerTest {

    /**
     * Every raw result carries 7, which the bar parser returns as the type.
     */
    private static f raw(int kind, String text) {
        f result = new f();
        result.a = kind;
        result.c = 7;
        result.f = text;
        return result;
    }

    @Test
    public void eachParserTypesItsOwnKindAndRefusesOthers() {
        f bar = raw(KIND_BAR, "6901234567892");
        c barResult = new MaBarParSer().decode(bar);
        assertEquals("6901234567892", barResult.text);
        assertEquals(7, barResult.type);
        // The DM parser refuses a bar-kind result.
        assertNull(new MaDMParSer().decode(bar));
        // A Gen3 result with empty text is also refused.
        assertNull(new MaGen3ParSer().decode(raw(KIND_GEN3, "")));

        f token = raw(KIND_4G, "4g");
        token.d = new byte[] {1, 2, 3};
        // The token is the bytes 1, 2, 3 in Base64, "AQID", followed by a newline.
        assertEquals("AQID\n", ((a) new Ma4GParSer().decode(token)).token);

        f antiFake = raw(KIND_TB_ANTI_FAKE, "tb");
        antiFake.e = "anti-fake";
        assertEquals("anti-fake", ((d) new MaTBAntiFakeParSer().decode(antiFake)).antiFake);

        f marker = raw(KIND_AR, "ar");
        // The four points, width 40 and height 30 pass through unchanged.
        marker.m = new int[] {0, 0, 40, 30};
        marker.o = 40;
        marker.n = 30;
        c arResult = new MaARParSer().decode(marker);
        assertArrayEquals(marker.m, arResult.points);
        assertEquals(40, arResult.width);
        assertEquals(30, arResult.height);
    }
}

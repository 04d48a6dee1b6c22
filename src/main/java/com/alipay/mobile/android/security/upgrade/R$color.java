package com.alipay.mobile.android.security.upgrade;

public final class R$color {
        /**
         * Values are hand-assigned from 0x4D050000; a new color takes the next unused value.
         */
        public static final int colorLightGray = 0x4D050000;
        public static final int color_transparent=0x4D050001;
        public static final int color_update_00aaee=0x4D050002;
        public static final int color_update_108eea=0x4D050003;
        public static final int color_update_333333=0x4D050004;
        public static final int color_update_black=0x4D050005;
}

package com.alipay.mobile.android.security.upgrade;

public final class R$style {
	    public static final int AppBaseTheme = 0x4D070000;
	    public static final int AppTheme = 0x4D070001;
	    public static final int text_20 = 0x4D070002;
	    public static final int text_light_gray_20 = 0x4D070003;
	   
	 
	    /**
	     * The next style takes 0x4D070005.
	     */
	    public static final int updateCommonDialogTheme = 0x4D070004;
}

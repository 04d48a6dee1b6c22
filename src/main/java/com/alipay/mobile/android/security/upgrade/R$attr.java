package com.alipay.mobile.android.security.upgrade;

public final class R$attr {
	    /**
	     * Values must stay in step with R$styleable.emojiAttr, which lists them in this order.
	     */
	    public static final int supportEmoji = 0x4D010000;
	    public static final int supportEmotion = 0x4D010001;
	    public static final int emojiSize = 0x4D010002;
	    public static final int dynamicTextSize = 0x4D010003;
	    public static final int emojiMaxRenderLength = 0x4D010004;
	}

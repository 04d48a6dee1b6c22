package com.alipay.mobile.android.security.upgrade;

public final class R$styleable {
		
        
        /**
         * Array order defines the index constants below; reordering it breaks every emojiAttr_*
         * lookup.
         */
        public static final int[] emojiAttr={
        	R$attr.supportEmoji,
        	R$attr.supportEmotion,
        	R$attr.emojiSize,
        	R$attr.dynamicTextSize,
        	R$attr.emojiMaxRenderLength,
        };
        
        /**
         * Each index equals its position in emojiAttr, e.g. emojiSize is third, so index 2.
         */
        public static final int emojiAttr_supportEmoji = 0;
        public static final int emojiAttr_supportEmotion = 1;
        public static final int emojiAttr_emojiSize = 2;
        public static final int emojiAttr_dynamicTextSize = 3;
        public static final int emojiAttr_emojiMaxRenderLength = 4;
}

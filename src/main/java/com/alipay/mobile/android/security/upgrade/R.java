package com.alipay.mobile.android.security.upgrade;

public final class R {
    public static final class attr {
	    /**
	     * Values must stay in step with R.styleable.emojiAttr, which lists them in this order.
	     */
	    public static final int supportEmoji = 0x4D010000;
	    public static final int supportEmotion = 0x4D010001;
	    public static final int emojiSize = 0x4D010002;
	    public static final int dynamicTextSize = 0x4D010003;
	    public static final int emojiMaxRenderLength = 0x4D010004;
    }
    public static final class color {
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
    public static final class dimen {

		/**
		 * Values are hand-assigned; keep them unique within the 0x4D06 range.
		 */
		public static final int activity_horizontal_margin=0x4D060000;
		public static final int activity_vertical_margin=0x4D060001;
    }
    public static final class drawable {
	 /**
	  * Values run consecutively from 0x4D020000; each selector follows its pressed state, and a
	  * new drawable must take an unused value.
	  */
	 public static final int retry_download_dialog_btn_bg_pressed = 0x4D020000;
	 public static final int retry_download_dialog_btn_bg_selector = 0x4D020001;
	 public static final int update_common_dialog_bg = 0x4D020002;
	 public static final int update_common_dialog_cancel_btn_bg_pressed = 0x4D020003;
	 public static final int update_common_dialog_cancel_btn_bg_selector = 0x4D020004;
	 public static final int update_common_dialog_confirm_btn_bg_pressed = 0x4D020005;
	 public static final int update_common_dialog_confirm_btn_bg_selector = 0x4D020006;
	 public static final int update_common_dialog_force_confirm_btn_bg_pressed = 0x4D020007;
	 public static final int update_common_dialog_force_confirm_btn_bg_selector = 0x4D020008;
	 public static final int update_dialog_icon = 0x4D020009;
    }
    public static final class id {
	
	//update
	 	public static final int update_icon_ll = 0x4D080000;
	  	/**
	  	 * Values run consecutively from 0x4D080000 to 0x4D080012 across both dialogs; a new view
	  	 * ID must come after the last one to avoid collisions.
	  	 */
	  	public static final int update_icon_iv = 0x4D080001;
	    public static final int update_title_ll=0x4D080002;
	    public static final int update_title_tv=0x4D080003;
	    public static final int update_msg_ll=0x4D080004;
	    public static final int update_msg_scrollview=0x4D080005;
	    public static final int update_msg_tv=0x4D080006;
	    public static final int update_line_viewone=0x4D080007;
	    public static final int update_ll_bottom=0x4D080008;
	    public static final int update_cancel_tv=0x4D080009;
	    public static final int update_line_viewtwo=0x4D08000a;
	    public static final int update_confirm_tv=0x4D08000b;
	    
	 
	    /**
	     * Retry dialog IDs continue the same sequence.
	     */
	    public static final int retry_dialog_title_layout = 0x4D08000c;
	    public static final int retry_dialog_title_tv = 0x4D08000d;
	  	public static final int retry_dialog_context_layout = 0x4D08000e;
	    public static final int retry_dialog_content_tv = 0x4D08000f;
	    public static final int retry_dialog_cancel_btn_layout = 0x4D080010;
	    public static final int retry_dialog_cancel_btn_tv = 0x4D080011;
	    public static final int retry_dialog_confirm_btn_tv = 0x4D080012;
    }
    public static final class layout {

		/**
		 * Values must stay unique under the 0x4D03 prefix.
		 */
		public static final int update_common_dialog = 0x4D030000;
	    public static final int update_retry_dialog = 0x4D030001;
    }
    public static final class string {
	    /**
	     * Entries are sorted by name and numbered in that order, from 0x4D040000 to 0x4D04001d. A
	     * new string should take 0x4D04001e and not be slotted in alphabetically, because that
	     * would mean renumbering every later entry.
	     */
	    public static final int about_check_new_app = 0x4D040000;
	    public static final int about_is_new_client = 0x4D040001;
	    public static final int about_serve_system_business = 0x4D040002;
	    public static final int about_silent_update_find_new_version = 0x4D040003;
	    public static final int about_update_find_new_version = 0x4D040004;
	    public static final int about_update_force_process = 0x4D040005;
	    public static final int about_update_next_time_to_choice = 0x4D040006;
	    public static final int about_update_now = 0x4D040007;
	    public static final int alipay_download = 0x4D040008;
	    public static final int alipay_downloading_new_app = 0x4D040009;
	    public static final int alipay_wallet = 0x4D04000a;
	    public static final int client_update_desc = 0x4D04000b;
	    public static final int exit_wallet = 0x4D04000c;
	    public static final int openplatform_exdownload = 0x4D04000d;
	    public static final int openplatform_exdownload_finished = 0x4D04000e;
	    public static final int openplatform_exdownload_percent_title = 0x4D04000f;
	    public static final int openplatform_exdownloadservice_fail = 0x4D040010;
	    public static final int openplatform_exdownloadservice_no = 0x4D040011;
	    public static final int openplatform_exdownloadservice_quit = 0x4D040012;
	    public static final int openplatform_exdownloadservice_yes = 0x4D040013;
	    public static final int retry_download = 0x4D040014;
	    public static final int retry_download_title = 0x4D040015;
	    public static final int silent_update_default_desc = 0x4D040016;
	    public static final int silent_update_find_new_version = 0x4D040017;
	    public static final int silent_update_install = 0x4D040018;
	    public static final int silent_update_next_time = 0x4D040019;
	    public static final int update_cancel = 0x4D04001a;
	    public static final int update_fail_retry = 0x4D04001b;
	    public static final int update_fail_retry_title = 0x4D04001c;
	    /**
	     * Last used value; the next free one is 0x4D04001e.
	     */
	    public static final int upgrade_download_failed = 0x4D04001d;
    }
    public static final class style {
	    public static final int AppBaseTheme = 0x4D070000;
	    public static final int AppTheme = 0x4D070001;
	    public static final int text_20 = 0x4D070002;
	    public static final int text_light_gray_20 = 0x4D070003;
	   
	 
	    /**
	     * The next style takes 0x4D070005.
	     */
	    public static final int updateCommonDialogTheme = 0x4D070004;
    }
    public static final class styleable {
		
        
        /**
         * Array order defines the index constants below; reordering it breaks every emojiAttr_*
         * lookup.
         */
        public static final int[] emojiAttr={
        	R.attr.supportEmoji,
        	R.attr.supportEmotion,
        	R.attr.emojiSize,
        	R.attr.dynamicTextSize,
        	R.attr.emojiMaxRenderLength,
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
}

package com.alipay.mobile.android.security.upgrade;

public final class R$id {
	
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

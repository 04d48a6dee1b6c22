package com.zenvono.library.util;

/**
 * Description：32应答首字节的标志
 */
public class FlagConstants {
    /** 31回写校验失败时32应答首字节的值(成功为0) */
    public static final byte FAILURE_FLAG = 1;
    /** 32应答首字节为此值时按失败处理 */
    public static final byte FLAG_DEFAULT = FAILURE_FLAG;
}

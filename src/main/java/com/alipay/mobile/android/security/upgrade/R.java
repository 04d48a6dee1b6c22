package com.alipay.mobile.android.security.upgrade;

public final class R {
}

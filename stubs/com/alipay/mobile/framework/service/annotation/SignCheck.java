/*
 * Stand-in for the mPaaS RPC annotation (outside code that can't be had): asks the gateway to
 * check the request's signature. The stand-in gateway checks none.
 */
package com.alipay.mobile.framework.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SignCheck {
}

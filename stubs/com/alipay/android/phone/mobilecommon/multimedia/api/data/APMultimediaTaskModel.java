/*
 * Stand-in for the mPaaS multimedia service's task model (outside code that can't be had): one
 * transfer task.
 */
package com.alipay.android.phone.mobilecommon.multimedia.api.data;

public class APMultimediaTaskModel {
}

/*
 * Stand-in for the Alipay inside SDK (a payment service that cannot be had): signs the Alipay
 * account out of the SDK.
 */
package com.alipay.android.phone.inside.api.model.account;

import com.alipay.android.phone.inside.api.model.BaseOpenAuthModel;

public class AccountLogoutModel extends BaseOpenAuthModel {
}

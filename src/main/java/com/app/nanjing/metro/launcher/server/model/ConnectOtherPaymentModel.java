/*
 * Holds a list of payment type strings, carried by ConnectOtherPaymentResponse.
 */
package com.app.nanjing.metro.launcher.server.model;

import java.util.List;

public class ConnectOtherPaymentModel {

    public List<String> paymentTypeList;
}

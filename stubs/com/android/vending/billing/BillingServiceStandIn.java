/*
 * Stand-in for the Play store's in-app billing service, which can't be had here. It answers as a
 * store answers a user who has not paid: subscriptions are supported, and no purchase is made.
 */
package com.android.vending.billing;

import android.os.Bundle;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return bundle;
    }
}

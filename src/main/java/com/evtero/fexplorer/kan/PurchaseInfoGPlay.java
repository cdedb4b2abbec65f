package com.evtero.fexplorer.kan;

/**
 * The fields of a verified Google Play purchase, kept by License while the premium version is
 * active.
 */
public class PurchaseInfoGPlay {
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public PurchaseInfoGPlay(String orderId, String packageName, String sku, long purchaseTime,
                             int purchaseState, String developerPayload, String token) {
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mDeveloperPayload = developerPayload;
        mToken = token;
    }
}

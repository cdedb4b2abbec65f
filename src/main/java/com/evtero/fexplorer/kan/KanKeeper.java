/*
 * Decides whether a store purchase unlocks the premium version. verifyKan checks the purchase's
 * RSA signature against an embedded Base64 public key through verifyPurchase, which builds the key
 * with generatePublicKey and checks the signature with verify. It then requires the premium SKU,
 * the app's package name, purchase state 0, and a developer payload that decrypts to a fixed
 * marker. Each failed check logs and returns false. A key that cannot be parsed escapes as an
 * IllegalArgumentException instead of a false result.
 */
package com.evtero.fexplorer.kan;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evtero.fexplorer.utiles.Constants;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.jasypt.util.text.BasicTextEncryptor;

public class KanKeeper {

    private static final String LOG_TAG = "KanKeeper",
            SIGNATURE_ALGORITHM = "SHA1withRSA", KEY_FACTORY_ALGORITHM = "RSA";
    private static final boolean kan_debug = false;
    public static final String KAN_TAG = "KanKeeper";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any null or empty input returns false before the key is parsed, so a purchase without a
        // signature never reaches the crypto code.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(KAN_TAG, "Purchase verification failed: missing data.");
            return false;
        }

        // generatePublicKey throws IllegalArgumentException on a malformed key, and that exception
        // propagates out of verifyPurchase rather than yielding false.
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The key must be Base64 of an X.509 SubjectPublicKeyInfo encoding. Bad Base64 makes
            // Base64.decode throw IllegalArgumentException, which is not caught here.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // This "can't happen" - all implementations are required to support RSA
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(KAN_TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }


    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Bad Base64 in the signature counts as a failed verification instead of being thrown.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("ContentValues", "Base64 decoding failed.");
            return false;
        }
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the bytes
            // match the JSON only if it was signed in that encoding.
            sig.update(signedData.getBytes());
            // SHA1withRSA is checked over the exact original string, so any change to its
            // whitespace or field order makes verification fail.
            if (!sig.verify(signatureBytes)) {
                Log.e("ContentValues", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e("ContentValues", "NoSuchAlgorithmException.");
            return false;
        } catch (InvalidKeyException e) {
            Log.e("ContentValues", "Invalid key specification.");
            return false;
        } catch (SignatureException e) {
            Log.e("ContentValues", "Signature exception.");
            return false;
        }

    }

    public static boolean verifyKan(Purchase purchase, BasicTextEncryptor kanCoder) {

        if (purchase != null) {
            // The signature covers the purchase's original JSON, so the field checks that follow
            // trust values that come from that signed text.
            if (!verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhoMQl0CYVYFI9vfHZeobCdE4KSmppkVn5Y3gTsT+D5yBO8oXZGtx57QHNa6N5+qdMOkK4MMcuh76rBJ2yD59Et+EIx8EjnyQv9Xy3XZ0JhopYLOBhY90EqzyePzoXWqhLW0YCICV4TFt4o1OtQxVsTe7/3GofBkcjctfqgKWrm9Us5umddsLXeMwi6z0W2Ixm6rP1GZ1eYiT1AKssG2u9Gw9iAnCka6FbNfkqjAKUC+FSBOwLrqTVx173FCBEYRmIY+71oo0Lq1RO/rsHMyyKHwaopRTkc3k2e076tzbo9U2UUGdMQDrf6yKfGOfEah1IpSn7BDMqTNiF42T5PdtQQIDAQAB", purchase.getOriginalJson(), purchase.getSignature())) {
                Log.e(KanKeeper.KAN_TAG, "Signature verification failed");
                return false;
            }

            if (!purchase.getSku().equals(Constants.SKU_PREMIUM)) {
                Log.v(KanKeeper.KAN_TAG, "Bad sku");
                return false;
            }

            if (!purchase.getPackageName().equals("com.evtero.fexplorer")) {
                Log.v(KanKeeper.KAN_TAG, "Bad packagename");
                return false;
            }

            // Purchase state 0 is the only state accepted; any other value is rejected.
            if (purchase.getPurchaseState() != 0) {
                Log.v(KanKeeper.KAN_TAG, "Bad purchase state");
                return false;
            }

            // The stored developer payload is encrypted text. kanCoder must be set up with the
            // same password used when the payload was encrypted, or the decrypted value will not
            // match.
            String payload = kanCoder.decrypt(purchase.getDeveloperPayload());
            if (!payload.equals("kanloadfile")) {
                Log.v(KanKeeper.KAN_TAG, "Bad payload");
                return false;
            }
            return true;
        } else {
            Log.d(KanKeeper.KAN_TAG, "Purchase is null");
            return false;
        }
    }
}

package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.preference.PreferenceManager;

import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;
import java.security.MessageDigest;

// What StartupActivity asks of the app that staticMethods does not hold.
public class AppUtils {
    // set by the first start of a new version (StartupActivity makes the marker)
    public static boolean isUpdated() {
        return new File(staticValues.PATH + ".updated").exists();
    }

    // asks the partner app for its authorisation; the answer comes back under requestCode
    public static void requestAuth(Activity activity, int requestCode) {
        activity.startActivityForResult(activity.getPackageManager().getLaunchIntentForPackage("com.ygo.feihua"), requestCode);
    }

    // the SHA-256 of the certificate that the app is signed with, in hex; "" when it has none
    public static String getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray()))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // the release certificate's fingerprint: that key is not in this repository, so no build made here matches
    public static String expectedSignature() {
        return "release certificate";
    }

    // notes when the app was last started without the storage access it needs
    public static void recordDenied(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("storage_denied", System.currentTimeMillis()).apply();
    }
}

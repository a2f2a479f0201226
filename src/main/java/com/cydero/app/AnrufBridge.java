/*
 * Takes a phone number from page script, keeps only digits and plus signs, and then starts a call
 * intent on the UI thread. When CALL_PHONE is granted, the intent calls the number directly.
 * Otherwise it opens the dialer with the number filled in. If starting the intent fails, the
 * dialer is tried once more.
 */
package com.cydero.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * Native Telefon-Brücke.
 *
 * Wählt eine von der Website übergebene Nummer direkt in Java und nutzt
 * dabei die CALL_PHONE-Berechtigung (mit Fallback auf den normalen
 * Wähldienst, falls die Berechtigung fehlt).
 */
public class AnrufBridge {

    private final Activity activity;

    public AnrufBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void waehle(String nummer) {
        if (nummer == null) return;
        // Every character other than a digit or '+' is removed, so "+49 (30) 123-45" becomes
        // "+493012345". Text with no digits, such as "n/a", ends up empty, and nothing happens.
        final String tel = nummer.replaceAll("[^+0-9]", "");
        if (tel.isEmpty()) return;

        // Methods marked @JavascriptInterface are called on a WebView background thread, so the
        // permission check and activity start are moved to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The permission is checked on every call, so a grant given after app start
                    // takes effect on the next call.
                    boolean erlaubt = activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED;

                    Intent i;
                    if (erlaubt) {
                        // Direkt anrufen
                        i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    } else {
                        // Dem normalen Wähldienst vorlegen
                        i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                } catch (Exception e) {
                    // Letzter Fallback: Wähldienst
                    try {
                        // This is reached if the first start throws, for example when the
                        // permission is revoked between the check and the start. A second failure
                        // is dropped without notice.
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(i);
                    } catch (Exception ignored) { }
                }
            }
        });
    }
}

/*
 * On every start, this Capacitor host activity adjusts the WebView and window and exposes
 * AnrufBridge to page script. It then asks for the call permission if the permission is missing.
 * Each step has its own try block, so one failure does not skip the steps after it.
 */
package com.cydero.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onStart() {
        super.onStart();
        // Medienwiedergabe in der WebView ohne Nutzergeste erlauben.
        try {
            getBridge().getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
        } catch (Exception e) {
            // ignorieren
        }
        // Bildschirm wachhalten.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            // still
        }
        // Native Telefon-Brücke registrieren. Die Website ruft sie über
        // window.AndroidAnruf.waehle(nummer) auf.
        try {
            // Because onStart runs again after each return to the app, the interface is registered
            // again under the same name each time.
            getBridge().getWebView().addJavascriptInterface(new AnrufBridge(this), "AndroidAnruf");
        } catch (Exception e) {
            // still
        }
        // Anrufberechtigung vorsorglich beim Start anfragen
        try {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request code 42 is not read anywhere in this class, and the result is not
                // handled here. AnrufBridge checks the permission again on each call.
                requestPermissions(
                    new String[] { Manifest.permission.CALL_PHONE }, 42);
            }
        } catch (Exception e) {
            // still
        }
    }
}

/*
 * Robolectric tests that open MainActivity through the package's launcher intent and check what it
 * sets up: the start page, WebView and window settings, the CALL_PHONE request and the
 * "AndroidAnruf" bridge. Each test gets a fresh activity from starte and drives the bridge through
 * waehle. The dialing tests vary permission and resolvable activities to pin when ACTION_CALL or
 * ACTION_DIAL is used.
 */
package com.cydero.app;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView webView;

    @Before
    public void starte() {
        // Resolving the launch intent proves the manifest makes MainActivity the launcher entry,
        // not just that the class can be built.
        Intent start = app.getPackageManager().getLaunchIntentForPackage("com.cydero.app");
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // setup runs create, start and resume, so the bridge and WebView exist before tests read
        // them.
        activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        webView = activity.getBridge().getWebView();
    }

    /** Wählt über die von MainActivity registrierte Brücke. */
    private Intent waehle(String nummer) {
        // Clearing the queue first means a null result shows this call started nothing.
        shadowOf(activity).clearNextStartedActivities();
        ((AnrufBridge) shadowOf(webView).getJavascriptInterface("AndroidAnruf")).waehle(nummer);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startZeigtWebsiteUndRegistriertBruecke() {
        assertEquals("http://localhost", shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getMediaPlaybackRequiresUserGesture());
        assertTrue(shadowOf(activity.getWindow()).getFlag(LayoutParams.FLAG_KEEP_SCREEN_ON));
        ShadowActivity.PermissionsRequest anfrage = shadowOf(activity).getLastRequestedPermission();
        assertEquals(42, anfrage.requestCode);
        assertArrayEquals(new String[] { CALL_PHONE }, anfrage.requestedPermissions);
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidAnruf") instanceof AnrufBridge);
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            // Only Capacitor-tagged entries at ERROR or above fail; the entry's message becomes
            // the failure text.
            assertFalse(l.msg, l.tag.startsWith("Capacitor") && l.type >= Log.ERROR);
        }
    }

    @Test
    public void ohneBerechtigungWaehltDerWaehldienst() {
        assertNull(waehle(null));
        assertNull(waehle("keine Ziffern"));
        Intent i = waehle("+49 (30) 123-456");
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        // Only the leading plus and digits survive, so "+49 (30) 123-456" becomes "+4930123456".
        assertEquals("tel:+4930123456", i.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    }

    @Test
    public void mitBerechtigungRuftDirektAn() {
        shadowOf(app).grantPermissions(CALL_PHONE);
        assertEquals(Intent.ACTION_CALL, waehle("030 123").getAction());
    }

    @Test
    public void ohneAnrufAppFaelltAufWaehldienstZurueck() {
        shadowOf(app).grantPermissions(CALL_PHONE);
        // With activity checking on, an unresolvable start fails; only the DIAL intent for
        // tel:030123 resolves, so the CALL attempt must fall back to dialing.
        shadowOf(app).checkActivities(true);
        ResolveInfo waehler = new ResolveInfo();
        waehler.activityInfo = new ActivityInfo();
        waehler.activityInfo.packageName = waehler.activityInfo.name = "Waehler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:030123")), waehler);
        assertEquals(Intent.ACTION_DIAL, waehle("030 123").getAction());
    }
}

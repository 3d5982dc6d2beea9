/*
 * Robolectric tests of PenHelper's device helpers and PPLog's reporting. Each test first builds an
 * AppActivity, whose onCreate hands it to PenHelper, then calls the static helpers and checks the
 * result through Robolectric shadows or through the lists that the Crashlytics, Tracker and Track
 * classes expose.
 */
package jp.co.pelberix.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.Tracker;

import it.partytrack.sdk.Track;

import org.cocos2dx.cpp.AnalyticsApplication;
import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndLoggingTest {

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void opensLinksAndAppsAndKnowsWhatIsInstalled() {
        PenHelper.openURL("https://pen.example/news");
        // getNextStartedActivity hands back started intents in order, so each check takes the one
        // the preceding call started.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://pen.example/news"), view.getData());

        // Launching another app goes through a chooser; the intent for the URI sits in the
        // chooser's EXTRA_INTENT.
        PenHelper.launchApplication("otherapp://open");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("otherapp://open"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        PackageInfo other = new PackageInfo();
        other.packageName = "jp.co.pelberix.other";
        // Registers the package with Robolectric's package manager so isAppInstalled finds it,
        // while the missing name stays unknown.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(PenHelper.isAppInstalled("jp.co.pelberix.other"));
        assertFalse(PenHelper.isAppInstalled("jp.co.pelberix.missing"));
    }

    @Test
    public void copiesToTheClipboard() {
        PenHelper.copyToClipboard("PEN-1234");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PEN-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void answersDeviceFacts() {
        // Fake stats for the path: 1000 blocks in total, 300 free and 200 available.
        ShadowStatFs.registerStats("/data/pen", 1000, 300, 200);
        // Free space counts available blocks, not free ones: 200 times BLOCK_SIZE.
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, PenHelper.getFreeDiskSpace("/data/pen"));
        assertEquals(Build.VERSION.RELEASE, PenHelper.getOsVersion());
        assertEquals(Build.MODEL, PenHelper.getModel());
    }

    @Test
    public void sendScreenSendsOneScreenView() {
        PPLog.sendScreen("Title");
        // The tracker is fetched from the application, so the hit shows here only if sendScreen
        // used that same cached Tracker.
        Tracker tracker = ((AnalyticsApplication) activity.getApplication()).getTracker();
        assertEquals(1, tracker.hits.size());
        // "&t" holds the hit type and "&cd" the screen name the tracker attaches when sending.
        assertEquals("screenview", tracker.hits.get(0).get("&t"));
        assertEquals("Title", tracker.hits.get(0).get("&cd"));
    }

    @Test
    public void crashReporterGetsTheUserAndTheLogs() {
        CrashlyticsCore crashlytics = CrashlyticsCore.getInstance();
        // The instance is a static singleton, so lines left by earlier tests are cleared first.
        crashlytics.logs.clear();
        PenHelper.setUserId("player-42");
        PPLog.clsLog("entered room".getBytes());
        PPLog.clsAndroidLog(6, "Pen", "lost connection".getBytes());
        // The calls with empty bytes add no log lines: the expected list holds only two entries.
        PPLog.clsLog(new byte[0]);
        PPLog.clsAndroidLog(6, "Pen", new byte[0]);

        assertEquals("player-42", crashlytics.userIdentifier);
        // The three-argument form is stored as priority/tag: message.
        assertEquals("[entered room, 6/Pen: lost connection]", crashlytics.logs.toString());
    }

    @Test
    public void recordsAPartyTrackPayment() {
        // payments is static, so it is cleared to keep other tests' entries out.
        Track.payments.clear();
        PPLog.sendPartyTrackPurchaseLog("gem_100", 120f, "JPY", 1);
        // Each payment is stored as name,price,currency,count, with the float price printed as
        // 120.0.
        assertEquals("[gem_100,120.0,JPY,1]", Track.payments.toString());
    }
}

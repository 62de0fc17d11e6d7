/*
 * Robolectric tests for TracmePreviewActivity covering its WebView screen. They check how it loads
 * the page online and offline, hands the token to the page, and routes links by scheme through the
 * shared statics in HdwalpUtilityUnity and through ChooseActivity. They also check its back and
 * stop handling.
 */
package com.melvivik.scrraprro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TracmePreviewActivityTest {
    /**
     * Expected start URL: its query "a1b2c3" is the ANDROID_ID set in setUp, so the activity
     * appends the device id to the page address.
     */
    private static final String PAGE = "https://content.example/com.melvivik.scrraprro.html?a1b2c3";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    private ActivityController<TracmePreviewActivity> controller;
    private TracmePreviewActivity activity;
    private WebView web;
    private ShadowWebView page;
    private View panel;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread so the background steps finish before
        // the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /**
     * Builds the activity through create, start and resume, keeps the WebView and the retry panel,
     * and returns the client so tests can call its callbacks directly.
     */
    private WebViewClient start() {
        controller = Robolectric.buildActivity(TracmePreviewActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.hdwalpwebview);
        page = shadowOf(web);
        panel = activity.findViewById(R.id.checkclick);
        return page.getWebViewClient();
    }

    @Test
    public void startOnlineLoadsPageWithBridge() {
        start();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertNotNull(page.getJavascriptInterface("AdjustBridge"));
    }

    @Test
    public void startOfflineShowsRetryThenLoadsOnceOnline() {
        // Saves the real network info so it can be restored later; a null active network makes the
        // activity treat the device as offline.
        var online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Cycles the lifecycle while the retry panel is up, before the network comes back.
        controller.pause().stop().restart().resume();

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.retryclick).performClick();
        // Drains the main looper so work posted by the retry click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(PAGE, page.getLastLoadedUrl());
    }

    @Test
    public void pageFinishedIsHandedToken() {
        start().onPageFinished(web, PAGE);
        // The expected token is read through the same getter because it is a random UUID made once
        // per run.
        assertEquals("sendToken('" + HdwalpUtilityUnity.getFCMToken(activity) + "','ADJUST_APP_TOKEN');",
                page.getLastEvaluatedJavascript());
    }

    @Test
    public void webLinkStaysInWebView() {
        // Returning false lets the WebView load ordinary web links itself.
        assertFalse(start().shouldOverrideUrlLoading(web, "https://content.example/next.html"));
    }

    @Test
    public void appSchemeLinkKeepsQueryAndOpens() {
        // Preset values show whether the link handling overwrites them.
        HdwalpUtilityUnity.myurldata = "old";
        HdwalpUtilityUnity.isAdsVisible = true;
        WebViewClient client = start();
        String link = activity.getString(R.string.app_scheme) + "://open";
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals("old", HdwalpUtilityUnity.myurldata);
        // Consumes the first launched intent so the next read sees only the one from the query
        // link.
        shadowOf(activity).getNextStartedActivity();

        client.shouldOverrideUrlLoading(web, link + "?level=3");
        // The query is stored without its "?", ads are switched off, and the full link is opened
        // in a VIEW intent.
        assertEquals("level=3", HdwalpUtilityUnity.myurldata);
        assertFalse(HdwalpUtilityUnity.isAdsVisible);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link + "?level=3", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appSchemeLinkWaitsWhileStopped() {
        WebViewClient client = start();
        controller.pause().stop();
        client.shouldOverrideUrlLoading(web, activity.getString(R.string.app_scheme) + "://open?a=1");
        // While the activity is stopped, nothing launches even after 3 seconds; the launch runs
        // within 1 second of resuming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherLinkGoesToChooser() {
        String link = "tg://resolve?domain=x";
        assertTrue(start().shouldOverrideUrlLoading(web, link));
        // A link that is neither web nor the app scheme is parked in DMS_content and handed to
        // ChooseActivity.
        assertEquals(link, HdwalpUtilityUnity.DMS_content);
        assertEquals(ChooseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Runs ChooseActivity itself to confirm it wraps the same link in a chooser and then
        // closes.
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        Intent chooser = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void backDoesNothingAndStopUnregistersBridge() {
        start();
        // Back presses are swallowed, so the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        controller.pause().stop();
        assertNull(page.getJavascriptInterface("AdjustBridge"));
        // A link opened after stop and then destroy leaves no delayed task in the main looper,
        // even after 2 seconds.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "scrraprro://a");
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    @Test
    public void deviceIdIsEmptyWhenDeviceHasNone() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // A missing ANDROID_ID yields an empty string rather than null.
        assertEquals("", TracmePreviewActivity.getDeviceIdFromDevice(app));
    }
}

/*
 * Robolectric tests that drive MainActivity through its start-up, menu, key and JavaScript-bridge
 * paths, then check the results through shadows: the URL last loaded into the WebView,
 * SharedPreferences, cookies, alerts, toasts and the requested orientation. Each test builds its
 * own activity with start(); a second start within one test sees the preferences left by the
 * first. Timed behaviour is checked by advancing the main looper for the splash screen and by real
 * sleeping for the back-press window. Menu entries are picked by their Chinese titles, so these
 * strings must match the menu's titles exactly.
 */
package com.example.qupudaquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Base of every expected URL; the assertions append page paths and query strings to it.
     */
    private static final String SITE = "http://www.scoresite.example/";

    private MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static ShadowAlertDialog latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void start_firstRunThenLaterRun() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        View splash = activity.findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The query flag marks this as a first launch, because no stored user id exists yet.
        assertEquals(SITE + "Mobile-android_app?first=yes", shadowOf(webView).getLastLoadedUrl());
        String id = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_id", null);
        // Only the length of the generated id is checked, not its content.
        assertEquals(36, id.length());
        // The cookie joins the stored id and "1.0" with a pipe and is set for the mobile host.
        assertEquals("androidInfo=" + id + "|1.0", CookieManager.getInstance().getCookie("m.scoresite.example"));

        // Advancing the paused main looper by five seconds runs the delayed work that hides the
        // splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, splash.getVisibility());

        // Preferences persist within a test, so this launch finds the id, reports first=no and
        // keeps the same id.
        MainActivity later = start();
        assertEquals(SITE + "Mobile-android_app?first=no", shadowOf(webView(later)).getLastLoadedUrl());
        assertEquals(id, later.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_id", null));
    }

    @Test
    public void start_withoutNetworkShowsAlert() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the activity treat the device as offline at start-up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals("曲谱大全", latestAlert().getTitle());
        assertTrue(latestAlert().getMessage().toString().startsWith("曲谱大全需要联网运行"));
        assertEquals("确定", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    // Picks an entry by its title from the menu that the activity inflates.
    private static void choose(MainActivity activity, String title) {
        // Each call builds a fresh fake menu and lets the activity inflate its entries into it.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The loop does not stop at a match, so every entry with the title is selected; a title
        // with no match does nothing and raises no error.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) activity.onOptionsItemSelected(menu.getItem(i));
        }
    }

    @Test
    public void optionsMenu() {
        MainActivity activity = start();
        ShadowWebView webView = shadowOf(webView(activity));
        choose(activity, "收藏夹");
        assertEquals(SITE + "Mobile-favorite.html", webView.getLastLoadedUrl());
        choose(activity, "主页");
        assertEquals(SITE + "Mobile-index.html", webView.getLastLoadedUrl());
        choose(activity, "刷新");
        // The shadow counts reload calls, so one refresh shows up as exactly one.
        assertEquals(1, webView.getReloadInvocations());

        choose(activity, "关于");
        assertEquals("关于", latestAlert().getTitle());
        assertTrue(latestAlert().getMessage().toString().contains("曲谱大全v1.0"));

        choose(activity, "退出");
        assertEquals("您确定退出吗？", latestAlert().getMessage());
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the negative button and idling the looper to handle the click should close the
        // dialog and leave the activity running.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKey_goesBackThenAsksForASecondPress() throws InterruptedException {
        MainActivity activity = start();
        ShadowWebView webView = shadowOf(webView(activity));
        // Two history entries let the WebView go back, so the back key is consumed and sent to
        // goBack instead of the exit prompt.
        webView.pushEntryToHistory(SITE + "Mobile-index.html");
        webView.pushEntryToHistory(SITE + "Mobile-favorite.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, webView.getGoBackInvocations());

        // The test expects this second press to reach the exit prompt instead of going back again.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting more than two seconds of real time makes the next press count as a new first
        // press, so it shows a second toast and the activity still does not finish.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void javaScriptBridge_turnsTheScreen() throws Exception {
        MainActivity activity = start();
        // The bridge object is fetched by its JavaScript name, and its methods are found by
        // reflection because its class is not named here.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("androidClient");
        Method landscape = bridge.getClass().getMethod("setLandscape");
        Method portrait = bridge.getClass().getMethod("setPortrait");
        assertTrue(landscape.isAnnotationPresent(JavascriptInterface.class));
        assertTrue(portrait.isAnnotationPresent(JavascriptInterface.class));

        landscape.invoke(bridge);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        portrait.invoke(bridge);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Once the orientation is SENSOR, setPortrait leaves it unchanged; it only switches away
        // from landscape.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        portrait.invoke(bridge);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void linksLoadInTheSameWebView() {
        WebView webView = webView(start());
        String link = SITE + "Mobile-score-1.html";
        // Every call on this proxy returns the same Uri, which gives getUrl the link to report.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        // The request overload is called here. A true result together with the link becoming the
        // last loaded URL shows the client loaded it in this WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    }
}

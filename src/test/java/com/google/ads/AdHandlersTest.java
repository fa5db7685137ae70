/*
 * Robolectric tests of classes o and x, each called as a(first, params, webView). The tests check
 * what ends up as the WebView's last loaded URL or among the activity's started intents. The
 * activity is built through setup() and shared with its WebView by each test instance.
 */
package com.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdHandlersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    @Test
    public void canOpenUrlsTellsThePageWhichUrlsAnInstalledActivityOpens() throws Exception {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market.app";
        market.activityInfo.name = "market.app.Main";
        // The shadow package manager resolves a VIEW intent for the market URL to one activity;
        // the second entry has no match. Entries in urls are split by commas, and the second
        // carries ';' and an action name.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a")), market);
        HashMap<String, String> params = new HashMap<>();
        params.put("urls", "market://details?id=a,nothing://opens;android.intent.action.VIEW");

        new o().a(null, params, webView);

        String url = shadowOf(webView).getLastLoadedUrl();
        // The JSON object is cut from the loaded URL between its first '{' and last '}'. Its keys
        // are the entries exactly as given, including the ';' suffix.
        JSONObject answer = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
        assertTrue(answer.getBoolean("market://details?id=a"));
        assertEquals(false, answer.getBoolean("nothing://opens;android.intent.action.VIEW"));
    }

    @Test
    public void openStartsTheAdActivityWithItsActionAndParams() {
        // For each case x gets params {a: value}. The started intent must name AdActivity, carry
        // the expected action ("video" gives "intent") and hold an equal params map as its
        // serializable extra.
        com.google.ads.internal.d ad = new com.google.ads.internal.d(
                m.a(new InterstitialAd(), "unit", activity, null, AdSize.BANNER));
        String[][] cases = {{"webapp", "webapp"}, {"expand", "expand"}, {"video", "intent"}};
        for (String[] c : cases) {
            HashMap<String, String> params = new HashMap<>();
            params.put("a", c[0]);
            new x().a(ad, params, webView);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(c[1], started.getStringExtra("action"));
            assertEquals(params, started.getSerializableExtra("params"));
        }
    }

    @Test
    public void handlersWithoutTheirParameterDoNothing() {
        // With empty parameter maps, neither call may load a URL or start an activity.
        new o().a(null, new HashMap(), webView);
        new x().a(null, new HashMap(), webView);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

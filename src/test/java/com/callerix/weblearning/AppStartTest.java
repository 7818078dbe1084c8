/*
 * Boots the app under Robolectric from its manifest. It checks that the application object
 * registers itself, and that the launcher entry opens BaseWebActivity titled with the app name,
 * resumed, with its WebView having loaded BuildConfig.INITURL. A second test checks small
 * MyApplication and AppUtils helpers against fixed resource values.
 */
package com.callerix.weblearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.callerix.weblearning.ui.BaseWebActivity;
import com.callerix.weblearning.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromItsManifest() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.mApp);
        assertSame(app, MyApplication.getContext());

        // The launch intent comes from the package manager rather than naming the class, so a
        // changed launcher in the manifest fails the class check below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(BaseWebActivity.class, launcher);
        // setup() drives create, start and resume, which is why the RESUMED stage can be asserted
        // next.
        Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();

        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        // The WebView was bound by BaseWebActivity_ViewBinding before initViewData loaded the page.
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(BuildConfig.INITURL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void applicationHelpers() {
        assertTrue(AppUtils.isLoadingJPush());
        assertEquals("提示", MyApplication.getStringResid(R.string.tv_tip));
        assertEquals(0xFF1E88E5, MyApplication.getColorResid(R.color.colorMainTone));
    }
}

package com.callerix.weblearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import learningportal.PortalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, against the learning portal's stand-in, and prints
 * what the main screen holds. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalStandIn portal = new PortalStandIn(0, Collections.singletonMap("demo-token", "2026"), 18, 10,
                "stand-in apk".getBytes(StandardCharsets.UTF_8));
        // This must be set before the activity starts, because the app builds its request URLs
        // from this property when it makes them.
        System.setProperty("weblearning.portal", portal.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // The portal's answers come back on the main looper.
            long end = System.currentTimeMillis() + 10000;
            // Loops until a toast has been shown and the latest dialog is an AlertDialog, or until
            // 10 seconds pass. On timeout it still prints whatever state was reached.
            while (System.currentTimeMillis() < end
                    && (ShadowToast.shownToastCount() == 0 || !(ShadowDialog.getLatestDialog() instanceof AlertDialog))) {
                // Idling runs the callbacks queued on the main looper, and the short sleep lets
                // the request threads make progress between passes.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            System.out.println("application:  " + app.getClass().getName());
            System.out.println("activity:     " + activity.getClass().getName() + ", "
                    + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
            System.out.println("web page:     " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
            View hint = activity.findViewById(R.id.rl_hint_view);
            System.out.println("hint panel:   " + (hint.getVisibility() == View.VISIBLE
                    ? "shown: " + ((TextView) activity.findViewById(R.id.tv_hint)).getText() : "hidden"));
            System.out.println("toast:        " + ShadowToast.getTextOfLatestToast());
            System.out.println("year stored:  " + app.getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getString("isCurrentYear", "(none)"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                // The negative button is listed only when it is visible, because an AlertDialog
                // given no negative text keeps that button hidden.
                System.out.println("dialog:       " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
                        + " [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + (alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE
                        ? ", " + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() : "") + "]");
            } else {
                // Any other dialog that is still showing is reported as loading, and no dialog or
                // a dismissed one as none.
                System.out.println("dialog:       " + (dialog != null && dialog.isShowing() ? "loading" : "none"));
            }
        } finally {
            portal.stop();
        }
    }
}

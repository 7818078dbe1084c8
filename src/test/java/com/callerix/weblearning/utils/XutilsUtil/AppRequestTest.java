/*
 * Runs AppRequest against a local PortalStandIn HTTP server whose address is passed through the
 * weblearning.portal system property, set before each AppRequest is built. Answers come back
 * through the main looper, so idleUntil keeps idling the looper until the expected toast, dialog,
 * stored preference or field appears, and fails after ten seconds. The tests cover user status,
 * behaviour with no network, version checks with download and install, and refreshing the
 * interface list. They also cover the upload result and answers that arrive after the screen is
 * destroyed. Results written to the "config" shared preferences are read back through config().
 */
package com.callerix.weblearning.utils.XutilsUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.callerix.weblearning.R;
import com.callerix.weblearning.bean.InterfaceJsonBean;
import com.callerix.weblearning.ui.BaseWebActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import learningportal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.HttpMethod;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class AppRequestTest {
    /**
     * Request codes passed with answers to onNetSuccess and to NetXutils; they pick which answer
     * handler in AppRequest runs.
     */
    private static final int CODE_STATUS = 769;
    private static final int CODE_UPDATE_VERSION = 770;
    private static final int REQUEST_CODE_UPLOADINFO = 4660;
    /**
     * Bytes served as the update package; the install test compares the downloaded file with them.
     */
    private static final byte[] APK = "apk bytes".getBytes(StandardCharsets.UTF_8);

    private PortalStandIn portal;
    private Activity activity;
    private AppRequest appRequest;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test; the toasts, dialogs and stored values the later tests
        // expect are what it answers for these arguments.
        portal = new PortalStandIn(0, Collections.singletonMap("token-2026", "2026"), 18, 10, APK);
        System.setProperty("weblearning.portal", portal.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appRequest = new AppRequest(activity);
    }

    @After
    public void tearDown() {
        portal.stop();
        // Stopping the server and clearing the property keeps one test's address from leaking into
        // the next.
        System.clearProperty("weblearning.portal");
    }

    @Test
    public void userStatus() {
        appRequest.requestStatus();
        // The status request AppRequest makes on its own is answered with the no-access toast.
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("该账号没有访问权限", ShadowToast.getTextOfLatestToast());

        // Posting the status request directly with a known token makes AppRequest store
        // isCurrentYear in config.
        NetXutils.instance().httpRequestX(HttpMethod.POST, CODE_STATUS,
                RequestParamsFactory.getUserSatus(portal.url() + "/app/user/status", "token-2026"), appRequest);
        idleUntil(() -> config().contains("isCurrentYear"));
        assertEquals("2026", config().getString("isCurrentYear", null));
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        // Port 0 picks a free port; the listener is there only to notice whether any request is
        // attempted.
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("weblearning.portal", "http://127.0.0.1:" + listener.getLocalPort());
            AppRequest offline = new AppRequest(activity);
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, all three request methods must return without connecting.
            shadowOf(cm).setActiveNetworkInfo(null);
            offline.requestInterfaceJson();
            offline.requestStatus();
            offline.requestVersion();
            // accept waits at most 500 ms; a timeout is the passing outcome, and a connection
            // fails the test.
            listener.setSoTimeout(500);
            try {
                listener.accept().close();
                throw new AssertionError("a request was sent without a network");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void versionCheckOffersTheUpdateAndConfirmInstallsIt() throws Exception {
        appRequest.requestVersion();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本，是否更新？", shadowOf(dialog).getMessage().toString());
        // An optional update keeps its cancel button visible.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // Confirming starts the download; the test waits until the install intent has been
        // started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        // The progress dialog was the last one shown, and the finished download closed it.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data points at app.apk on disk, which must hold exactly the served bytes.
        File apk = new File(install.getData().getPath());
        assertEquals("app.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        idleUntil(() -> !progress.isShowing());
    }

    @Test
    public void versionStatusChoosesTheDialog() throws Throwable {
        // handVersionAnswer skips the asynchronous path; with version code 18 the answer brings no
        // dialog.
        handVersionAnswer(18);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        portal.stop();
        // A second server with other version settings, so version code 17 gets the required-update
        // answer.
        portal = new PortalStandIn(0, Collections.emptyMap(), 20, 18, APK);
        handVersionAnswer(17);
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(required.isShowing());
        assertEquals("当前版本已停用，请更新", shadowOf(required).getMessage().toString());
        // The required-update dialog hides its cancel button and cannot be cancelled.
        assertEquals(View.GONE, required.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(required).isCancelable());
    }

    @Test
    public void failedDownloadToasts() {
        // A path the server doesn't have makes the download fail with the update-failure toast.
        appRequest.loadNewVersionProgress(portal.url() + "/missing.apk");
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.hint_app_update_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchedInterfaceListReplacesTheAddresses() throws Exception {
        // The setting names the stand-in as localhost; its own list names it as 127.0.0.1.
        System.setProperty("weblearning.portal", portal.url().replace("127.0.0.1", "localhost"));
        AppRequest request = new AppRequest(activity);
        // interfacesBean is private, so reflection reads the address list AppRequest holds.
        Field field = AppRequest.class.getDeclaredField("interfacesBean");
        field.setAccessible(true);
        request.requestInterfaceJson();
        idleUntil(() -> {
            try {
                return ((InterfaceJsonBean.InterfacesBean) field.get(request)).user_status.startsWith(portal.url());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(portal.url() + "/app/version", ((InterfaceJsonBean.InterfacesBean) field.get(request)).version);
    }

    @Test
    public void uploadInfoResultAndStartActivity() {
        // A status of 1 in the upload-info answer is stored as is_upload 1.
        appRequest.onNetSuccess(new NetResultBean.Result(REQUEST_CODE_UPLOADINFO, "{\"status\":1}"));
        assertEquals(1, config().getInt("is_upload", 0));

        appRequest.setStartActivity();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), started.getComponent().getClassName());
        // The start is recorded on the application, with the new-task and clear-task flags
        // together.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void answersForADestroyedScreenReachNothing() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("weblearning.portal", "http://127.0.0.1:" + listener.getLocalPort());
            // Setting up BaseWebActivity sends three requests to the listener, which are held open
            // and unanswered until the screen is destroyed.
            ActivityController<BaseWebActivity> screen = Robolectric.buildActivity(BaseWebActivity.class).setup();
            listener.setSoTimeout(5000);
            List<Socket> waiting = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                waiting.add(listener.accept());
            }
            screen.pause().stop().destroy();
            // An answer with a user status and a version status, written only after the destroy.
            byte[] body = "{\"status\":1,\"user_status\":0,\"theme\":\"0\",\"message\":\"no\",\"version_status\":2}"
                    .getBytes(StandardCharsets.UTF_8);
            for (Socket socket : waiting) {
                try (Socket s = socket) {
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                            + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().write(body);
                } catch (IOException cancelled) {
                    // The cancelled request has already closed its connection.
                }
            }
            // About half a second of looper idling gives any late answer time to arrive and be
            // handled.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void handVersionAnswer(int versionCode) throws Throwable {
        // postSync fetches the version answer on the test thread, and onNetSuccess then handles it
        // at once, so no looper idling is needed.
        String answer = x.http().postSync(
                RequestParamsFactory.getVersion(portal.url() + "/app/version", versionCode), String.class);
        appRequest.onNetSuccess(new NetResultBean.Result(CODE_UPDATE_VERSION, answer));
    }

    private android.content.SharedPreferences config() {
        return activity.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private static void idleUntil(BooleanSupplier done) {
        // Deadline of ten seconds from now; each round runs all due main-looper tasks, then sleeps
        // 20 ms so background work can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

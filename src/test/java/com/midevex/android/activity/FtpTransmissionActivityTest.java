/*
 * Robolectric tests of the FTP screen from end to end. openScreen stores the port and shared
 * folder in the default preferences and then builds the activity. A click on the open button makes
 * the screen broadcast; Robolectric records the resulting service start, and startRequestedService
 * builds FsService from that intent. The server works on its own thread, so waitUntil polls while
 * running the main looper. An Apache Commons FTPClient on loopback checks login, listing, download
 * and upload, and @After destroys a still-running service.
 */
package com.midevex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midevex.android.R;
import com.midevex.android.swiftp.FsService;
import com.midevex.android.swiftp.FsSettings;
import com.midevex.android.utils.Utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The FTP screen through its real receiver and service, with an FTP client on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FtpTransmissionActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FtpTransmissionActivity activity;
    private ServiceController<FsService> service;

    @After
    public void stopServer() {
        // service is set only by startRequestedService, the one path in these tests that starts
        // the server.
        if (FsService.isRunning()) {
            service.destroy();
        }
    }

    @Test
    public void openShareAndClose() throws Exception {
        File shared = tmp.newFolder("shared");
        Files.write(new File(shared, "movie.txt").toPath(), "hello".getBytes("UTF-8"));
        // The socket is closed again before the port is returned, so the server can bind it.
        int port = freePort();
        openScreen(port, shared);
        assertFalse(text(R.id.network_info_view).isEmpty());
        // The expected text comes from Utils rather than a fixed string, because Robolectric's
        // network state decides which label is shown.
        assertEquals(Utils.getNetworkInfo(activity), text(R.id.network_info_view));
        assertEquals(activity.getString(R.string.ftp_open), text(R.id.ftp_open_btn));
        assertEquals(View.GONE, activity.findViewById(R.id.ftp_url_view).getVisibility());

        activity.findViewById(R.id.ftp_info_btn).performClick();
        idle();
        // shows searches the whole window, so the prompt is found wherever the screen puts it, and
        // it must be visible.
        assertTrue(shows(activity.getWindow().getDecorView(),
                activity.getString(R.string.ftp_prompt_before_open_more)));

        activity.findViewById(R.id.ftp_open_btn).performClick();
        // The open click only broadcasts; Robolectric records the service start without creating
        // the service, so this runs it by hand.
        startRequestedService();
        waitUntil(() -> activity.getString(R.string.ftp_close).equals(text(R.id.ftp_open_btn)));
        assertTrue(FsService.isRunning());
        String user = FsSettings.getUserName();
        String pwd = FsSettings.getPassWord();
        assertTrue(pwd, pwd.matches("\\d{6}"));
        InetAddress address = FsService.getLocalInetAddress();
        // The URL depends on whether the service finds a local address in the test environment,
        // and both outcomes are accepted.
        if (address == null) {
            assertEquals(activity.getString(R.string.cant_get_url), text(R.id.ftp_url_view));
        } else {
            assertEquals("ftp://" + address.getHostAddress() + ":" + port + "/", text(R.id.ftp_url_view));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ftp_account_layout).getVisibility());
            assertEquals(activity.getString(R.string.ftp_id, user), text(R.id.ftp_id_view));
            // Six '*' stand for the six-digit password; the eye toggle shows the real password,
            // and a second click hides it again.
            assertEquals(activity.getString(R.string.ftp_pwd, "******"), text(R.id.ftp_pwd_view));
        }
        activity.findViewById(R.id.ftp_pwd_visible_view).performClick();
        assertEquals(activity.getString(R.string.ftp_pwd, pwd), text(R.id.ftp_pwd_view));
        activity.findViewById(R.id.ftp_pwd_visible_view).performClick();
        assertEquals(activity.getString(R.string.ftp_pwd, "******"), text(R.id.ftp_pwd_view));

        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", port);
        // A wrong password, made by adding a digit, must fail first on the same connection; then
        // the right one must succeed.
        assertFalse(ftp.login(user, pwd + "0"));
        assertTrue(ftp.login(user, pwd));
        // In passive mode the client opens the data connections, with both ends on loopback;
        // binary type keeps the bytes unchanged in transit.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        // Only the file written into the shared folder is listed, which shows that the chroot
        // setting took effect.
        assertEquals("movie.txt", String.join(",", ftp.listNames()));
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("movie.txt", download));
        assertEquals("hello", download.toString("UTF-8"));
        assertTrue(ftp.storeFile("upload.txt", new ByteArrayInputStream("from pc".getBytes("UTF-8"))));
        ftp.logout();
        ftp.disconnect();
        // The upload is checked on disk, in the shared folder.
        assertEquals("from pc", new String(Files.readAllBytes(new File(shared, "upload.txt").toPath()), "UTF-8"));

        activity.findViewById(R.id.ftp_open_btn).performClick();
        idle();
        // Robolectric records the stop request but destroys nothing, so the test destroys the
        // service itself to run the server's shutdown.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(FsService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
        idle();
        assertFalse(FsService.isRunning());
        assertEquals(activity.getString(R.string.ftp_open), text(R.id.ftp_open_btn));
        assertEquals(View.GONE, activity.findViewById(R.id.ftp_url_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ftp_account_layout).getVisibility());
        // Only a refused connection passes, which shows that the listening socket was closed.
        try {
            new FTPClient().connect("127.0.0.1", port);
            fail("server still listens");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void portTakenFailsToStart() throws Exception {
        // A bound socket holds the port for the whole test, so the server's bind fails;
        // try-with-resources frees the port after the checks.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            openScreen(taken.getLocalPort(), tmp.getRoot());
            activity.findViewById(R.id.ftp_open_btn).performClick();
            startRequestedService();
            // The service stops itself on failure, and the broadcasts sent so far must include
            // ACTION_FAILEDTOSTART.
            waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                    i -> FsService.ACTION_FAILEDTOSTART.equals(i.getAction())));
            assertFalse(FsService.isRunning());
            assertEquals(activity.getString(R.string.ftp_open), text(R.id.ftp_open_btn));
            assertEquals(View.GONE, activity.findViewById(R.id.ftp_url_view).getVisibility());
        }
    }

    private void openScreen(int port, File shared) {
        // commit writes at once, so the port and folder are stored before the activity and the
        // service read them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(FsSettings.KEY_PORT_NUMBER, port)
                .putString(FsSettings.KEY_CHROOT_DIR, shared.getPath())
                .commit();
        activity = Robolectric.buildActivity(FtpTransmissionActivity.class).setup().get();
    }

    /** The screen's broadcast reaches the manifest receiver, which asks for FsService; run it. */
    private void startRequestedService() {
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FsService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(FsService.class, start).create().startCommand(0, 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // A matching TextView counts only while it and all its ancestors are visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free loopback port; the socket is closed on return.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls the server thread's effect, running the main looper between tries. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // At most 200 tries 50 ms apart, about ten seconds. The final assertTrue checks again, so
        // a timeout fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }
}

/*
 * Runs an Apache FtpServer from a started service. onStartCommand reads the port, user, password
 * and home folder from FsSettings, then builds and starts the server on its own thread. That
 * thread publishes the server in the static sServer only after start() succeeds. It then posts the
 * outcome to the main-thread handler, which broadcasts started or failed and stops the service on
 * failure. onDestroy stops any published server and broadcasts stopped in every case.
 */
package com.midevex.android.swiftp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.midevex.android.utils.L;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves the shared folder over FTP (Apache FtpServer) to the one user of FsSettings, and reports
 * its state by the FTPSERVER_STARTED, FTPSERVER_FAILEDTOSTART and FTPSERVER_STOPPED broadcasts.
 */
public class FsService extends Service {
    private static final String LOG_TAG = FsService.class.getSimpleName();

    /**
     * Listeners compare against these exact strings; none of the broadcasts carries extras.
     */
    public static final String ACTION_STARTED = "com.midevex.android.swiftp.FTPSERVER_STARTED";
    public static final String ACTION_STOPPED = "com.midevex.android.swiftp.FTPSERVER_STOPPED";
    public static final String ACTION_FAILEDTOSTART = "com.midevex.android.swiftp.FTPSERVER_FAILEDTOSTART";

    /**
     * Codes the start thread posts so that broadcasts and stopSelf run on the main thread.
     */
    private static final int MSG_STARTED = 1;
    private static final int MSG_FAILED_TO_START = 2;

    /**
     * Set only once the server listens, so isRunning() is false while it is still starting.
     */
    private static volatile FtpServer sServer = null;

    /**
     * Set by the first start request and never cleared for the life of this service instance,
     * which is what turns later requests into no-ops.
     */
    private Thread mStartThread = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STARTED:
                    sendBroadcast(new Intent(ACTION_STARTED));
                    break;
                case MSG_FAILED_TO_START:
                    sendBroadcast(new Intent(ACTION_FAILEDTOSTART));
                    // Stopping the service runs onDestroy, so a failed start is followed by an
                    // ACTION_STOPPED broadcast as well.
                    stopSelf();
                    break;
            }
        }
    };

    public static boolean isRunning() {
        return sServer != null;
    }

    /**
     * The first non-loopback IPv4 address of this device, or null when it has none.
     */
    public static InetAddress getLocalInetAddress() {
        try {
            // Interfaces and addresses are scanned in the order the platform lists them, so that
            // order decides which address is returned when there are several.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            L.e(LOG_TAG + " Unable to list the network interfaces: " + e);
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start request while this server starts or runs is ignored.
        if (mStartThread != null) {
            // START_STICKY asks the system to restart the service after it is killed, which brings
            // a new onStartCommand call.
            return START_STICKY;
        }
        // Settings are read when the request arrives, so values stored later take effect only in a
        // new service instance.
        final int port = FsSettings.getPortNumber();
        final String userName = FsSettings.getUserName();
        final String passWord = FsSettings.getPassWord();
        final File home = FsSettings.getChrootDir();
        // Building and starting the server opens a socket, so it runs off the main thread.
        mStartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FtpServer server = createServer(port, userName, passWord, home);
                    server.start();
                    sServer = server;
                    L.i(LOG_TAG + " FTP server started on port " + port + ", sharing " + home);
                    mHandler.sendEmptyMessage(MSG_STARTED);
                } catch (Exception e) {
                    L.e(LOG_TAG + " FTP server failed to start on port " + port + ": " + e);
                    mHandler.sendEmptyMessage(MSG_FAILED_TO_START);
                }
            }
        });
        mStartThread.start();
        return START_STICKY;
    }

    private static FtpServer createServer(int port, String userName, String passWord, File home)
            throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        // A single listener named "default" takes the connections on the given port.
        serverFactory.addListener("default", listenerFactory.createListener());

        BaseUser user = new BaseUser();
        user.setName(userName);
        user.setPassword(passWord);
        // The home directory becomes the client's root folder.
        user.setHomeDirectory(home.getAbsolutePath());
        List<Authority> authorities = new ArrayList<>();
        // WritePermission lets the client change files, not just read them.
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        // With no file set, the user manager keeps its users in memory.
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        return serverFactory.createServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // sServer is null after a failed start or while a start is still running, so only a
        // published server is stopped here.
        if (sServer != null) {
            sServer.stop();
            sServer = null;
            L.i(LOG_TAG + " FTP server stopped");
        }
        // Sent even when no server was running, so listeners also see the stop after a failed
        // start.
        sendBroadcast(new Intent(ACTION_STOPPED));
    }
}

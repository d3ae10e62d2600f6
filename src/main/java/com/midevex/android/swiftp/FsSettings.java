package com.midevex.android.swiftp;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.midevex.android.MyApplication;

import java.io.File;

/**
 * The FTP server's settings, kept in the app's default SharedPreferences. Each one has a default
 * that holds until something stores another value.
 */
public class FsSettings {
    public static final String KEY_USER_NAME = "ftp_user_name";
    public static final String KEY_PASSWORD = "ftp_password";
    public static final String KEY_PORT_NUMBER = "ftp_port_number";
    public static final String KEY_CHROOT_DIR = "ftp_chroot_dir";

    private static final String DEFAULT_USER_NAME = "midevex";
    private static final int DEFAULT_PORT_NUMBER = 2121;

    private static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    public static String getUserName() {
        return getSharedPreferences().getString(KEY_USER_NAME, DEFAULT_USER_NAME);
    }

    /**
     * Empty until the FTP screen sets a password before a start.
     */
    public static String getPassWord() {
        return getSharedPreferences().getString(KEY_PASSWORD, "");
    }

    public static void setPassWord(String passWord) {
        getSharedPreferences().edit().putString(KEY_PASSWORD, passWord).apply();
    }

    public static int getPortNumber() {
        return getSharedPreferences().getInt(KEY_PORT_NUMBER, DEFAULT_PORT_NUMBER);
    }

    /**
     * The shared folder, which is the FTP user's home: external storage unless set.
     */
    public static File getChrootDir() {
        return new File(getSharedPreferences().getString(KEY_CHROOT_DIR,
                Environment.getExternalStorageDirectory().getPath()));
    }
}

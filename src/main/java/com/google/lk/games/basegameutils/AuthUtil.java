/*
 * Static helpers for sign-in: the scope list joined into one OAuth token-request string, the
 * device's first non-loopback IPv4 address, and the current wall-clock time in milliseconds.
 */
package com.google.lk.games.basegameutils;

import android.content.Context;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class AuthUtil {

    public static final String[] SCOPES = new String[] {"https://www.googleapis.com/auth/plus.login"};

    public static final String SCOPE_STRING = "oauth2:" + TextUtils.join(" ", SCOPES);

    /** The device's IPv4 address, or "" where it has none. */
    public static String getPhoneIp(Context context) {
        try {
            // Returns the first IPv4 match in interface enumeration order, so on a device with
            // several networks the result depends on that order; any exception, including a null
            // enumeration, falls through to the empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long getNowTime() {
        return System.currentTimeMillis();
    }
}

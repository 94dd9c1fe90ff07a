/*
 * Reports an app download to a remote tracking endpoint on a background thread and hands the
 * server's reply to native code. burstlyDownloadTracking starts a thread that hashes the telephony
 * device ID with SHA-1 and hex-encodes it. It adds the package name and version code as query
 * parameters and issues an HTTP GET. The first line of the reply, or null after any failure, goes
 * to doCallback, which posts nativeOnDownloadTracked to the GL thread with the delegate given to
 * the constructor.
 */
package com.drarovex.burstly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarovex.activity.VerdeActivity;
import com.drarovex.utils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Burstly {

    private static final String TAG = "Burstly";
    /**
     * Opaque handle passed back to native code; 0 means no callback is made at all.
     */
    private int delegate = 0;

    public Burstly(int delegate) {
        this.delegate = delegate;
    }

    public void burstlyDownloadTracking() {
        Thread t = new Thread() {
            @Override
            public void run() {
                burstlyDownloadTracking_impl();
            }
        };
        t.start();
    }

    private void burstlyDownloadTracking_impl() {
        HttpURLConnection urlConnection = null;
        try {
            VerdeActivity context = VerdeActivity.getActivity();
            // If this is null or the call throws, the exception is caught below, logged, and the
            // null callback runs.
            String unhashedDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char in one byte, so the char count passed as length equals
            // the byte count.
            md.update(unhashedDeviceId.getBytes("iso-8859-1"), 0, unhashedDeviceId.length());
            byte sha1hash[] = md.digest();

            String deviceId = convertToHexString(sha1hash);
            String bundleId = context.getPackageName();

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = Integer.toString(pInfo.versionCode);

            String urlString = "http://req.appads.com/scripts/ConfirmDownload.aspx?deviceId=" + deviceId + "&bundleId=" + bundleId + "&version=" + version;

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String retval = convertStreamToString(in);

            doCallback(delegate, retval);
            // Returning here limits the null callback below to the failure path, so each run calls
            // doCallback once.
            return;
        } catch (Exception e) {
            Log.e(TAG, "Exception attempting to call REST API: ", e);
        } finally {
           if (urlConnection != null) urlConnection.disconnect();
        }
        doCallback(delegate, null);
    }

    private String convertStreamToString(java.io.InputStream is) {
        String s = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            // Only the first line is read; with an empty body readLine returns null and the
            // concatenation yields the text "null".
            s = "" + reader.readLine();
        } catch (Exception e) {
            Log.e(TAG, "Didn't stringify result: ", e);
        }
        return s;
    }

    private static char convertDigit(int value) {
        value &= 0x0f;
        if (value >= 10)
            return ((char) (value - 10 + 'a'));
        else
            return ((char) (value + '0'));
    }

    private String convertToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends, so byte 0xAB (-85) gives -6 here, and convertDigit masks it
            // to 10, producing 'a'; the low nibble gives 'b', so the pair is "ab".
            sb.append(convertDigit(bytes[i] >> 4));
            sb.append(convertDigit(bytes[i] & 0x0f));
        }

        return sb.toString();
    }

    /**
     * With no delegate nothing is sent; otherwise the result, possibly null, is delivered on the
     * GL thread.
     */
    private void doCallback(int delegate, String result) {
        if (delegate != 0) {
            ThreadUtils.runOnGlThread(new Runnable() {
                public void run() {
                    nativeOnDownloadTracked(delegate, result);
                }
            });
        }
    }

    public native void nativeOnDownloadTracked(int delegate, String result);
}

/*
 * Checks Burstly's download tracking against a local AdServer. With a device id, the server gets a
 * query carrying the id's SHA-1 hash, and the engine gets the delegate and a reply text. Without
 * one, the engine gets null and no query is sent.
 */
package com.drarovex.burstly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.drarovex.activity.VerdeActivity;
import com.meldelix.slots.host.AdServer;
import com.meldelix.slots.host.Engine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BurstlyTest {

    private AdServer server;
    private Application app;

    @Before
    public void startAppAndServer() throws Exception {
        Engine.clear();
        // Sets VerdeActivity's static instance and starts its GL thread, which ThreadUtils needs
        // to queue work.
        Robolectric.buildActivity(VerdeActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // Reading the device id through TelephonyManager needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new AdServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsHashedDeviceAndHandsFirstLineToEngine() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        new Burstly(5).burstlyDownloadTracking();

        // Awaited with a timeout, as the query may arrive from another thread.
        String query = server.queries.poll(10, TimeUnit.SECONDS);
        StringBuilder sha1 = new StringBuilder();
        // Expected hash: SHA-1 over the id's ISO-8859-1 bytes, each byte written as two lowercase
        // hex digits, 40 characters in all.
        for (byte b : MessageDigest.getInstance("SHA-1").digest("356938035643809".getBytes(StandardCharsets.ISO_8859_1))) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals("deviceId=" + sha1 + "&bundleId=com.meldelix.slots.free&version=1", query);
        Engine.Call call = Engine.next();
        assertNotNull(call);
        assertEquals(Arrays.<Object>asList(5, "download 1 confirmed"), call.args);
    }

    @Test
    public void withoutDeviceIdEngineReceivesNull() throws Exception {
        new Burstly(5).burstlyDownloadTracking();

        Engine.Call call = Engine.next();
        assertNotNull(call);
        assertEquals(Arrays.<Object>asList(5, null), call.args);
        // Checked after an engine call was seen, so an empty queue shows no request had gone out
        // by then.
        assertNull(server.queries.poll());
    }
}

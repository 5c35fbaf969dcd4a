/*
 * Tests local persistence under Robolectric. AGCInstanceID keeps one id, shared with
 * AAID.INSTANCE, until deleteAAID replaces it. AgcCrypto round-trips text with output that differs
 * on each call, and hands back unchanged any text it cannot decrypt. SharedPrefUtil stores Bundles
 * encrypted with AgcCrypto and strings under DefaultCrypto, and supports removal and caller
 * defaults.
 */
package com.huawei.agconnect.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    private Context context;

    @Before
    public void start() {
        context = RuntimeEnvironment.getApplication();
        AGConnectInstance.initialize(context);
    }

    @Test
    public void deviceIdIsKeptUntilDeleted() {
        // Repeated getInstance calls must return the same id until it is deleted.
        String id = AGCInstanceID.getInstance(context).getId();
        assertEquals(id, AGCInstanceID.getInstance(context).getId());
        assertEquals(id, AAID.INSTANCE.getId());
        assertTrue(AGCInstanceID.getInstance(context).getCreationTime() > 0);

        // After deletion a new id is made, and that new id is kept in turn.
        AGCInstanceID.getInstance(context).deleteAAID();
        String next = AGCInstanceID.getInstance(context).getId();
        assertNotEquals(id, next);
        assertEquals(next, AGCInstanceID.getInstance(context).getId());
    }

    @Test
    public void encryptedTextDecryptsAndForeignTextComesBackAsIs() {
        String sealed = AgcCrypto.get().encrypt("user secret");
        assertNotEquals("user secret", sealed);
        assertEquals("user secret", AgcCrypto.get().decrypt(sealed));
        // Encrypting the same text twice gives different output.
        assertNotEquals(sealed, AgcCrypto.get().encrypt("user secret"));

        // Text that never went through encrypt comes back as it is instead of failing.
        assertEquals("stored before encryption", AgcCrypto.get().decrypt("stored before encryption"));
        // Tampers with the last two characters, switching "00" and "11", so the result no longer
        // decrypts and must be returned unchanged.
        String broken = sealed.substring(0, sealed.length() - 2) + (sealed.endsWith("00") ? "11" : "00");
        assertEquals(broken, AgcCrypto.get().decrypt(broken));
    }

    @Test
    public void sharedPrefUtilKeepsStringsAndParcelables() {
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        Bundle user = new Bundle();
        user.putString("uid", "u-1");
        prefs.put("store", "user", Bundle.class, user, AgcCrypto.class);
        String stored = context.getSharedPreferences("store", Context.MODE_PRIVATE).getString("user", "");
        assertEquals("u-1", prefs.get("store", "user", Bundle.class, null, AgcCrypto.class).getString("uid"));
        // The raw preference value changes on decrypt, which shows the Bundle was written
        // encrypted.
        assertNotEquals(stored, AgcCrypto.get().decrypt(stored));

        prefs.put("store", "day", String.class, "2026-12-17", DefaultCrypto.class);
        assertEquals("2026-12-17", prefs.get("store", "day", String.class, "", DefaultCrypto.class));
        prefs.remove("store", "user");
        // After remove, get falls back to the caller's default, here null.
        assertNull(prefs.get("store", "user", Bundle.class, null, AgcCrypto.class));
        assertEquals("none", prefs.get("store", "missing", String.class, "none", DefaultCrypto.class));
    }
}

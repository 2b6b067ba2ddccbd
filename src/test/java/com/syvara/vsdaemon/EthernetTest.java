/*
 * Tests how the daemon answers ethernet broadcasts after a boot. com.vsservice.ETHERNET saves a
 * static or dynamic configuration or switches ethernet off, and replies on ETHERNET_RECEIVE.
 * com.vsservice.ETCONFIG reports the configuration on ETCONFIG_RECEIVE. Each test sends its
 * requests through send(), which lets the loopers run, then checks the recorded replies and the
 * configuration that EthernetManager saved. ETCONFIG also depends on the host's link state, which
 * setEthernetLink sets; without a link up the request fails.
 */
package com.syvara.vsdaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ethernet.EthernetManager;

import com.syvara.vsdaemon.devices.Device;
import com.syvara.vsdaemon.utils.ReflectionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class EthernetTest extends DaemonTestSupport {

    /**
     * The boot runs before each test so that DaemonService exists and its handler thread is
     * drained by idle(), as it is after a start on the device.
     */
    @Before
    public void startDaemon() {
        boot();
    }

    /**
     * Netmask, gateway and DNS are the same in every call, so only the address tells one saved
     * configuration from another.
     */
    private Intent staticConfig(String ip) {
        return new Intent("com.vsservice.ETHERNET").putExtra("is_open", true).putExtra("is_dynamic", false)
                .putExtra("ip_address", ip).putExtra("netmask", "255.255.255.0")
                .putExtra("gw", "192.0.2.1").putExtra("dns", "192.0.2.53");
    }

    /**
     * Reads one field of the configuration that EthernetManager saved, by its name, through
     * ReflectionUtils.
     */
    private Object saved(String field) {
        return ReflectionUtils.getFieldValue(EthernetManager.getInstance().getSavedConfig(), field);
    }

    @Test
    public void ethernetSavesStaticDynamicOrSwitchesOff() {
        send(staticConfig("192.0.2.10"));
        assertTrue(success("com.vsservice.ETHERNET_RECEIVE"));
        // A static request leaves mode 0 in the saved configuration; the dynamic request below
        // turns it into 1.
        assertEquals(0, saved("mode"));
        assertEquals("192.0.2.10", saved("ipaddr"));
        assertEquals("192.0.2.1", saved("gw"));

        send(new Intent("com.vsservice.ETHERNET").putExtra("is_open", true).putExtra("is_dynamic", true));
        assertTrue(success("com.vsservice.ETHERNET_RECEIVE"));
        // The dynamic request changes only the mode, so the address saved by the static request is
        // still there.
        assertEquals(1, saved("mode"));
        assertEquals("192.0.2.10", saved("ipaddr"));

        // Switching off still replies with success and leaves the saved mode at 1.
        send(new Intent("com.vsservice.ETHERNET").putExtra("is_open", false));
        assertTrue(success("com.vsservice.ETHERNET_RECEIVE"));
        assertEquals(1, saved("mode"));
    }

    @Test
    public void etconfigAnswersWithTheStaticConfig() {
        send(staticConfig("192.0.2.20"));
        // The link must be up before ETCONFIG; etconfigWithoutLinkFails shows the reply is false
        // otherwise.
        setEthernetLink(app, true);
        send(new Intent("com.vsservice.ETCONFIG"));
        Intent reply = lastBroadcast("com.vsservice.ETCONFIG_RECEIVE");
        assertTrue(reply.getBooleanExtra("is_success", false));
        assertFalse(reply.getBooleanExtra("is_dynamic", true));
        assertEquals("192.0.2.20", reply.getStringExtra("ip_address"));
        assertEquals("255.255.255.0", reply.getStringExtra("netmask"));
        assertEquals("192.0.2.53", reply.getStringExtra("dns"));
    }

    @Test
    public void etconfigInDynamicModeAnswersOnceTheStateBroadcastArrives() {
        send(new Intent("com.vsservice.ETHERNET").putExtra("is_open", true).putExtra("is_dynamic", true));
        setEthernetLink(app, true);
        send(new Intent("com.vsservice.ETCONFIG"));
        // In dynamic mode the daemon does not answer at once, so no reply has been sent yet.
        assertNull(lastBroadcast("com.vsservice.ETCONFIG_RECEIVE"));

        // The ETHERNET_STATE_CHANGED broadcast releases the pending reply, which reports dynamic
        // mode.
        send(new Intent("android.net.ethernet.ETHERNET_STATE_CHANGED"));
        Intent reply = lastBroadcast("com.vsservice.ETCONFIG_RECEIVE");
        assertTrue(reply.getBooleanExtra("is_success", false));
        assertTrue(reply.getBooleanExtra("is_dynamic", false));

        // A later STATE_CHANGE broadcast sends no second reply, so one ETCONFIG request is
        // answered exactly once.
        send(new Intent("android.net.ethernet.STATE_CHANGE"));
        assertEquals(1, sent("com.vsservice.ETCONFIG_RECEIVE").size());
    }

    @Test
    public void etconfigWithoutLinkFails() {
        send(new Intent("com.vsservice.ETCONFIG"));
        assertFalse(success("com.vsservice.ETCONFIG_RECEIVE"));
    }

    @Test
    public void zc328PathRepliesFalseWithoutAnEthernetService() {
        // Sets the ZC-328 board property and runs Device.init again; resetBoard clears the
        // property after the test. Both static and dynamic requests are then answered with
        // is_success false.
        ShadowSystemProperties.override("ro.pinhe.board", "ZC-328");
        Device.init(app);
        send(staticConfig("192.0.2.30"));
        assertFalse(success("com.vsservice.ETHERNET_RECEIVE"));
        send(new Intent("com.vsservice.ETHERNET").putExtra("is_open", true).putExtra("is_dynamic", true));
        assertFalse(success("com.vsservice.ETHERNET_RECEIVE"));
    }
}

/*
 * Checks which Device class Device.init picks. The choice comes either from the ro.pinhe.board and
 * ro.ttyS.board system properties or from the Build and device strings that boardFromBuild sets. A
 * board that matches nothing gets the plain Device with an Unsupported board name. Before each
 * case the installed board is cleared, because Device.init keeps the board it already has when no
 * branch matches. Without that, a leftover board from the previous case could hide a miss. NONE
 * fills whichever string a case does not use, so only the other string can match.
 */
package com.syvara.vsdaemon.devices;

import static org.junit.Assert.assertEquals;

import com.syvara.vsdaemon.DaemonTestSupport;
import com.syvara.vsdaemon.RecordingDevice;
import com.syvara.vsdaemon.devices.ROHS.Device_M3_rk3188;
import com.syvara.vsdaemon.devices.aidiwei.DeviceAiDiWei;
import com.syvara.vsdaemon.devices.guowei.DeviceGuoWei;
import com.syvara.vsdaemon.devices.guowei.Device_GW_3188_old;
import com.syvara.vsdaemon.devices.guowei.Device_ZC_V40;
import com.syvara.vsdaemon.devices.huiwei.DeviceHuiWei;
import com.syvara.vsdaemon.devices.jiebo.DeviceN200C;
import com.syvara.vsdaemon.devices.jiebo.DeviceTUP;
import com.syvara.vsdaemon.devices.juli.DeviceJuLi;
import com.syvara.vsdaemon.devices.liangzuan.DeviceLZ;
import com.syvara.vsdaemon.devices.maide.Device_XH_ZK322;
import com.syvara.vsdaemon.devices.maide.Device_ZC_20xx;
import com.syvara.vsdaemon.devices.maide.Device_ZC_MD_ADxxx;
import com.syvara.vsdaemon.devices.meirui.DeviceMeiRui;
import com.syvara.vsdaemon.devices.meirui.DeviceZhuoChe326;
import com.syvara.vsdaemon.devices.meirui.DeviceZhuoChe339;
import com.syvara.vsdaemon.devices.meirui.Device_ZC_H3;
import com.syvara.vsdaemon.devices.shixin.DeviceShiXin;
import com.syvara.vsdaemon.devices.yisheng.DeviceYiSheng;
import com.syvara.vsdaemon.devices.yonghui.DeviceYongHui;
import com.syvara.vsdaemon.devices.zhongyun.DeviceZhongYun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BoardChoiceTest extends DaemonTestSupport {
    /** Appears in none of the board strings. */
    private static final String NONE = "#";

    /**
     * Sets both board properties, then runs init. Most cases pass an empty ttyS value.
     */
    private Device initWithProperty(String pinheBoard, String ttySBoard) throws ReflectiveOperationException {
        ShadowSystemProperties.override("ro.pinhe.board", pinheBoard);
        ShadowSystemProperties.override("ro.ttyS.board", ttySBoard);
        // With the board cleared first, a case that matches nothing cannot pass with the board
        // left by the case before it.
        RecordingDevice.install(null);
        Device.init(app);
        return Device.getDevice();
    }

    /**
     * The board properties are back at Robolectric's defaults here, because resetBoard resets them
     * after each test. Only the two strings decide.
     */
    private Class<?> initWithBuild(String build, String device) throws ReflectiveOperationException {
        RecordingDevice.install(null);
        return boardFromBuild(build, device).getClass();
    }

    @Test
    public void boardPropertiesPickTheSerialBoards() throws ReflectiveOperationException {
        // The ro.pinhe.board value maps to a class: ZC-20A to Device_ZC_20xx, ZC-326 and ZC-339 to
        // their own ZhuoChe classes, and ZC-328 to DeviceMeiRui.
        assertEquals(Device_ZC_20xx.class, initWithProperty("ZC-20A", "").getClass());
        assertEquals(DeviceZhuoChe326.class, initWithProperty("ZC-326", "").getClass());
        assertEquals(DeviceMeiRui.class, initWithProperty("ZC-328", "").getClass());
        assertEquals(DeviceZhuoChe339.class, initWithProperty("ZC-339", "").getClass());
        // ZC-3588 with a ttyS board gets the same DeviceMeiRui class as ZC-328. It keeps the
        // property value in mBoard, so the board name, not the class, tells the two apart.
        Device board3588 = initWithProperty("ZC-3588", "ttyS9");
        assertEquals(DeviceMeiRui.class, board3588.getClass());
        assertEquals("ZC-3588", board3588.mBoard);
    }

    @Test
    public void buildStringsPickTheOtherFamilies() throws ReflectiveOperationException {
        // Several Build strings share a chip and build and differ only in the last segment. For
        // example, rk3288/LMY49F with dev_a gives Device_ZC_MD_ADxxx, and with dev_c gives
        // DeviceHuiWei.
        assertEquals(DeviceShiXin.class, initWithBuild("softwinners/sugar_adtv/JDQ39/dev_g", NONE));
        assertEquals(Device_ZC_MD_ADxxx.class, initWithBuild("Android/rk3288/LMY49F/dev_a", NONE));
        assertEquals(DeviceHuiWei.class, initWithBuild("Android/rk3288/LMY49F/dev_c", NONE));
        assertEquals(DeviceYongHui.class, initWithBuild("Android/rk3288/MXC89K/dev_d", NONE));
        // Under rk3188/KTU84Q, the suffixes ubuntu, root, dev_e and dev_f each pick a different
        // family. The rk3188 string with LMY48Y picks DeviceZhongYun.
        assertEquals(DeviceJuLi.class, initWithBuild("rockchip/rk3188/KTU84Q/ubuntu", NONE));
        assertEquals(DeviceAiDiWei.class, initWithBuild("rockchip/rk3188/KTU84Q/root", NONE));
        assertEquals(DeviceZhongYun.class, initWithBuild("rockchip/rk3188/LMY48Y/server", NONE));
        assertEquals(DeviceLZ.class, initWithBuild("rockchip/rk3188/KTU84Q/dev_e", NONE));
        assertEquals(Device_GW_3188_old.class, initWithBuild("rockchip/rk3188/KTU84Q/dev_f", NONE));
        // From here on the Build string is NONE, so the device string alone decides.
        assertEquals(DeviceTUP.class, initWithBuild(NONE, "Allwinner-tulip-Daemon-tulip_Daemon"));
        assertEquals(DeviceN200C.class, initWithBuild(NONE, "CSHC-CAA4V2-n200C"));
        assertEquals(DeviceYiSheng.class, initWithBuild(NONE, "unknown-SoftwinerEvb-sugar_ref001"));
        assertEquals(Device_ZC_V40.class, initWithBuild(NONE, "Allwinner-magton-magton_perf"));
        assertEquals(DeviceGuoWei.class, initWithBuild(NONE, "Allwinner-DS83X-octopus_perf"));
        // Device_ZC_MD_ADxxx and DeviceZhongYun are reached from a device string as well as from a
        // Build string.
        assertEquals(Device_ZC_MD_ADxxx.class, initWithBuild(NONE, "rockchip-AD320-rk3288"));
        assertEquals(Device_XH_ZK322.class, initWithBuild(NONE, "rockchip-ZK-R322-rk3288"));
        assertEquals(Device_ZC_H3.class, initWithBuild(NONE, "Allwinner-dolphin-dolphin_fvd_p1"));
        assertEquals(DeviceZhongYun.class, initWithBuild(NONE, "rockchip-TVI3001U-rk3288"));
        assertEquals(Device_M3_rk3188.class, initWithBuild(NONE, "rockchip-rk30sdk-rk30sdk"));
        // ZC-328 in the device string gives DeviceMeiRui, the same class that the ZC-328 property
        // picks.
        assertEquals(DeviceMeiRui.class, initWithBuild(NONE, "rockchip-ZC-328-rk3288"));
    }

    @Test
    public void unknownBoardGetsTheDefaultDevice() throws ReflectiveOperationException {
        // A device string that no branch knows leaves the base Device, whose mBoard holds the
        // Unsupported text checked below.
        assertEquals(Device.class, initWithBuild(NONE, "vendor-unknown-board"));
        assertEquals("Unsupported(不支持)", Device.getDevice().mBoard);
    }
}

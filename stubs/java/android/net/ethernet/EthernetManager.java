package android.net.ethernet;

/**
 * Stand-in for the hidden ethernet manager of older board firmware, reached only by reflection.
 * It keeps the saved config in memory (DHCP until something is saved) and prints each call.
 */
public class EthernetManager {
    private static EthernetManager sInstance;

    private EthernetDevInfo mSavedConfig = new EthernetDevInfo();

    public static synchronized EthernetManager getInstance() {
        if (sInstance == null) {
            sInstance = new EthernetManager();
        }
        return sInstance;
    }

    public EthernetDevInfo getSavedConfig() {
        return mSavedConfig;
    }

    public void updateDevInfo(EthernetDevInfo info) {
        System.out.println("[EthernetManager] updateDevInfo mode " + info.mode + " ip " + info.ipaddr
                + " netmask " + info.netmask + " gw " + info.gw + " dns " + info.dns);
        mSavedConfig = info;
    }

    public void setEnabled(boolean enabled) {
        System.out.println("[EthernetManager] setEnabled " + enabled);
    }
}

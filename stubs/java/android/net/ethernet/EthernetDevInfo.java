package android.net.ethernet;

/**
 * Stand-in for the hidden ethernet config of older board firmware: mode 1 is DHCP, 0 static.
 */
public class EthernetDevInfo {
    int mode = 1;
    String ipaddr;
    String netmask;
    String gw;
    String dns;

    public void setConnectMode(int mode) {
        this.mode = mode;
    }

    public void setIpAddress(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public void setNetMask(String netmask) {
        this.netmask = netmask;
    }

    public void setGateWay(String gw) {
        this.gw = gw;
    }

    public void setDnsAddr(String dns) {
        this.dns = dns;
    }
}

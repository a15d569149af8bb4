// Stand-in for BGAQRCode's BGAQRCodeUtil: only the debug switch.
package cn.bingoogolapple.qrcode.core;

public class BGAQRCodeUtil {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}

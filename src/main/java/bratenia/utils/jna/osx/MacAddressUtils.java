package bratenia.utils.jna.osx;

import bratenia.ccma.application.AppPaths;
import bratenia.utils.OperatingSystem;
import bratenia.utils.log.Log;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * JNA utilities for retrieving ethernet mac address
 */
public final class MacAddressUtils {
    /** Init native library */
    static {
        NativeLibrary.addSearchPath("MacNativeUtils", AppPaths.getDirectory() + "/libs/macnativeutils");
    }

    /**
     * Determines and returns the MAC address of the primary network interface.
     *
     * @return the primary address, or null
     *
     * @throws IllegalStateException if not running on Mac
     */
    public static byte[] getPrimaryMacAddress() {
        if(!OperatingSystem.isMac()) {
            throw new IllegalStateException("This method is only supported on an Apple computer.");
        }

        MacNativeUtils nativeUtils = Native.loadLibrary("MacNativeUtils", MacNativeUtils.class);
        MacNativeUtils.EthernerAdapterInfo retInfo = new MacNativeUtils.EthernerAdapterInfo();
        int retVal = nativeUtils.GetPrimaryMACAddress(retInfo);

        if(retVal == 0) {
            return retInfo.macAddress.clone();
        }

        Log.logObject("WARNING: unable to retrieve primary MAC address. Error code returned: " + retVal);
        return null;
    }
}

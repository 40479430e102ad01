package bratenia.utils.jna.win;

import com.sun.jna.Library;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinDef;

/**
 * Interface to WinNativeUtils C library
 */
interface WinNativeUtils extends Library {
    /** Point to one of the supported hardware (32-bit or 64-bit) */
    String LIBRARY_NAME = "x86".equals(System.getProperty("os.arch")) ? "WinNativeUtils-x86" : "WinNativeUtils-x86_64";

    /**
     * Sets the application user model ID for the specified window.
     *
     * @param hwndParam The window handle.
     * @param appModelIdParam The AppUserModelID to set.
     *
     * @return an HRESULT; negative on failure
     */
    int SetWindowAppID(WinDef.HWND hwndParam, WString appModelIdParam);
}

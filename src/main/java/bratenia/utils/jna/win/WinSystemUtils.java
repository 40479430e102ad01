package bratenia.utils.jna.win;

import bratenia.ccma.application.AppPaths;
import bratenia.utils.OperatingSystem;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.ShlObj;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.W32APIOptions;

import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Windows specific system utilities
 */
public final class WinSystemUtils {
    /** Initialize library search paths */
    static {
        // This runs when the class is initialized, so the search path is registered before any
        // load of WinNativeUtils below.
        NativeLibrary.addSearchPath(WinNativeUtils.LIBRARY_NAME, AppPaths.getDirectory() + "/libs/winnativeutils");
    }

    /** WinNativeUtils library instance */
    private static WinNativeUtils winNativeUtils;

    /** JavaExe library instance */
    private static JavaExe javaExe;

    /** Flag indicating whether JavaExe is available */
    private static Boolean javaExeAvailable;

    /**
     * Uses capabilities of the Shell32.dll to estimate if the system is running
     * on Windows 7 or later.
     *
     * @return true if on Windows 7 or later, otherwise false
     */
    public static boolean isWindows7OrLater() {
        Shell32.DllVersionInfo lVer = new Shell32.DllVersionInfo();
        Shell32.DllVersionInfo lWantVer = Shell32.DllVersionInfo.create(6, 1, 0);

        // DllGetVersion returns 0 on success. Any failure is treated as older than Windows 7.
        if(Shell32.INSTANCE.DllGetVersion(lVer) == 0) {
            return lVer.compareTo(lWantVer)>=0;
        }

        return false;
    }

    /**
     * Determines the volume serial number of the windows "SystemRoot" device. Defaults to "C:\" if environment
     * cannot be read.
     *
     * @return serial number of the volume, or 0 if the serial number couldn't be retrieved
     */
    public static int getVolumeSerialNumber() {
        int retVal = 0;
        // The library is loaded again on every call.
        Kernel32 lib = Native.loadLibrary("kernel32", Kernel32.class, W32APIOptions.UNICODE_OPTIONS);
        IntByReference sernum = new IntByReference();

        String windir = "C:\\";

        try {
            String strTmp = System.getenv("SystemRoot");

            if(strTmp != null) {
                // A value such as "C:\Windows" gives col = 2, so the root becomes "C:\". A value
                // with no backslash, or one starting with it, keeps the default root.
                int col = strTmp.indexOf('\\');
                if(col > 0)
                    windir = strTmp.substring(0, col + 1);
            }
        }
        catch(SecurityException secexp) {
            Log.logWithThrowable("ERROR: problem encountered getting SystemRoot envar: ", secexp);
            windir = "C:\\";
        }

        // Null buffers with zero sizes ask only for the serial number. The length and flag outputs
        // are skipped.
        int success = lib.GetVolumeInformation(windir, (String) null, 0, sernum, null, null, (String) null, 0);
        if(0 == success)
            Log.logObject("ERROR: problem determining Windows volume serial number.");
        else
            retVal = sernum.getValue();

        return retVal;
    }

    /**
     * Sets the application user model ID of the specified window.
     * <p/>
     * This can be used like follows:
     * <pre>
     *     Stage primaryStage;
     *     ...
     *     setWindowAppId(primaryStage, "com.example.app");
     * </pre>
     *
     * @param win target Window
     * @param appId sets the application user model ID (for example, com.contoso.game)
     */
    public static void setWindowAppId(Window win, String appId) {
        if(winNativeUtils==null) {
            winNativeUtils = Native.loadLibrary(WinNativeUtils.LIBRARY_NAME, WinNativeUtils.class);
        }

        WinDef.HWND hwnd = findWindowHandle(win);
        if(hwnd == null) {
            Log.logObject("WARNING: error getting window handle");
        }
        else {
            // A null appId is passed through to the native call as null.
            WString wstrAppId = (appId != null) ? new WString(appId) : null;
            int hr = winNativeUtils.SetWindowAppID(hwnd, wstrAppId);
            if(hr < 0) {
                Log.logObject("WARNING: error setting windows app ID: " + hr);
            }
        }
    }

    private static WinDef.HWND findWindowHandle(Window win) {
        assert OperatingSystem.isWindows();

        WinDef.HWND hwnd = null;
        try {
            if(win instanceof Stage) {
                Stage stage = (Stage)win;
                // The window is looked up by its title, so an untitled or duplicate-titled stage
                // may not resolve to this window. Non-Stage windows always yield null.
                hwnd = User32.INSTANCE.FindWindow(null, stage.getTitle());
            }
        }
        catch(Throwable thrw) {
            Log.logWithThrowable("Error getting Window Pointer:", thrw);
        }

        return hwnd;
    }

    public static void notifyJavaStartupComplete() {
        if(isJavaExeAvailable()) {
            javaExe.javaStartupComplete();
        }
    }

    public static void notifyJavaShutdown() {
        if(isJavaExeAvailable()) {
            javaExe.shutdownJavaExe();
        }
    }

    private static boolean isJavaExeAvailable() {
        // The first result, success or failure, is cached. Later calls never retry loading.
        if(javaExeAvailable == null) {
            if(OperatingSystem.isWindows()) {
                try {
                    javaExe = Native.loadLibrary(JavaExe.class);
                    javaExe.checkAvailable();
                    javaExeAvailable = Boolean.TRUE;
                }
                catch(Throwable thrw) {
                    javaExe = null;
                    javaExeAvailable = Boolean.FALSE;
                }
            }
            else {
                javaExeAvailable = false;
            }
        }

        return javaExeAvailable;
    }

    /**
     * Sets the AppUserModelID for the calling process; explicitly specifying a
     * process-defined AppUserModelID allows applications to customize the
     * application's grouping in the taskbar or the Jump List that is displayed
     * when the application's icon is right-clicked. Requires Windows 7 or later.
     *
     * @param appID Specifies a process-defined Application User Model ID (AppUserModelID)
     */
    public static void setProcessAppId(String appID) {
        // A blank ID is rejected before the OS version is checked.
        if(StringUtils2.isBlank(appID)) {
            throw new IllegalArgumentException();
        }

        if(!isWindows7OrLater()) {
            throw new IllegalStateException("system must be at least Windows 7!");
        }

        WString wstrAppId = new WString(appID);
        // A failing HRESULT is negative and is only logged, never thrown.
        int hr = Shell32.INSTANCE.SetCurrentProcessExplicitAppUserModelID(wstrAppId).intValue();
        if(hr < 0) {
            Log.logObject("WARNING: error encountered setting process app ID: " + hr);
        }
    }

    public static Path getAppDataPath(boolean isCurrentUserFolder) {
        Guid.GUID id = isCurrentUserFolder ? Shell32.FOLDERID_LocalAppData : Shell32.FOLDERID_ProgramData;
        return getKnownFolderPath(id);
    }

    public static Path getDocumentsPath() {
        return getKnownFolderPath(Shell32.FOLDERID_Documents);
    }

    private static Path getKnownFolderPath(Guid.GUID id) {
        Preconditions.checkNotNull(id);

        // Only these three folder IDs are mapped. Any other ID throws, even on systems where the
        // CSIDL would never be used.
        int csidl = 0;
        if(id.equals(Shell32.FOLDERID_Documents))
            csidl = ShlObj.CSIDL_PERSONAL;
        else if(id.equals(Shell32.FOLDERID_LocalAppData))
            csidl = 28; //CSIDL_LOCAL_APPDATA
        else if(id.equals(Shell32.FOLDERID_ProgramData))
            csidl = 35; //CSIDL_COMMON_APPDATA
        else
            throw new UnsupportedOperationException();

        String s = null;

        Shell32.DllVersionInfo dllinfo = new Shell32.DllVersionInfo();
        Shell32.DllVersionInfo dllinfo_vista = Shell32.DllVersionInfo.create(6, 0, 6000);

        if(Shell32.INSTANCE.DllGetVersion(dllinfo) == 0) {
            // Shells older than the version held in dllinfo_vista fall back to the CSIDL lookup.
            // The csidl value is used only on this branch.
            if(dllinfo.compareTo(dllinfo_vista) < 0) {
                char[] buffer = new char[WinDef.MAX_PATH];

                if(Shell32.INSTANCE.SHGetFolderPath(null, csidl, null, ShlObj.SHGFP_TYPE_CURRENT, buffer).intValue() == 0) {
                    s = new String(buffer);
                }
            }
            else {
                PointerByReference pref = new PointerByReference();

                if(Shell32.INSTANCE.SHGetKnownFolderPath(id, new WinDef.DWORD(0), null, pref) == 0) {
                    s = pref.getValue().getWideString(0);
                }

                Ole32 ole32 = Native.loadLibrary("ole32", Ole32.class, W32APIOptions.UNICODE_OPTIONS);
                // The native string is copied into Java first, so it must be freed only after
                // getWideString has run. This runs whether or not the lookup succeeded.
                ole32.CoTaskMemFree(pref.getValue());
            }
        }

        if(s != null) {
            // The older call fills a fixed MAX_PATH buffer, so the string carries trailing NUL
            // characters; cutting at the first NUL keeps just the path. For example, "C:\Users\x"
            // followed by 250 NULs becomes "C:\Users\x".
            int x = s.indexOf(0);

            if(x != -1) {
                s = s.substring(0, x);
            }
        }

        // Returns null when the version query or the folder lookup fails.
        return s == null ? null : Paths.get(s).toAbsolutePath();
    }
}

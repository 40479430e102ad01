package bratenia.utils.jna.win;

import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.Ole32Util;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.W32APIOptions;

import java.util.Arrays;
import java.util.List;

/**
 * Adds Shell32 interfaces not provided by {@link com.sun.jna.platform.win32.Shell32}
 */
public interface Shell32 extends com.sun.jna.platform.win32.Shell32 {
    /** instance */
    public static Shell32 INSTANCE = Native.loadLibrary("shell32", Shell32.class, W32APIOptions.UNICODE_OPTIONS);

    /** constant */
    public static Guid.GUID FOLDERID_ProgramData = Ole32Util.getGUIDFromString("{62AB5D82-FDC1-4DC3-A9DD-070D1D495D97}");

    /** constant */
    public static Guid.GUID FOLDERID_LocalAppData = Ole32Util.getGUIDFromString("{F1B32785-6FBA-4FCF-9D55-7B8E7F157091}");

    /** constant */
    public static Guid.GUID FOLDERID_Documents = Ole32Util.getGUIDFromString("{FDD39AD0-238F-46AF-ADB4-6C85480369C7}");

    /**
     * Specifies a process-defined Application User Model ID (AppUserModelID).
     * <p>
     * To link the AppUserModelID to the appropriate shortcut (for display in, for example, the taskbar),
     * the ID can be placed on the System.AppUserModel.ID property within the
     * process-defined shortcut as a value of type VT_LPWSTR.
     * To set the value within the shortcut, use the IPropertyStore interface.
     *
     * @param appID Type: PCWSTR
     *
     * @return Type: HRESULT
     */
    WinNT.HRESULT SetCurrentProcessExplicitAppUserModelID(WString appID);

    /**
     * Retrieves the full path of a known folder identified by the folder's KNOWNFOLDERID.
     *
     * @param rfid A reference to the KNOWNFOLDERID that identifies the folder from the Known Folder system.
     * @param dwFlags Flags that specify special retrieval options.
     * @param hToken An access token that represents a particular user. If this parameter is NULL,
     *               which is the most common usage, the function requests the known folder for the current user.
     * @param ppszPath When this method returns, contains the address of a pointer to a
     *              null-terminated Unicode string that specifies the path of the known folder.
     *              The calling process is responsible for freeing this resource
     *              once it is no longer needed by calling CoTaskMemFree,
     *              whether SHGetKnownFolderPath succeeds or not.
     *
     * @return If this function succeeds, it returns S_OK.
     *         Otherwise, it returns an HRESULT error code.
     */
    int SHGetKnownFolderPath(Guid.GUID rfid, WinDef.DWORD dwFlags, WinNT.HANDLE hToken, PointerByReference ppszPath);

    /**
     * Retrieves version information from Shell32.dll
     *
     * @param info an uninitialized DLLVERSIONINFO instance
     *
     * @return S_OK if successful
     */
    int DllGetVersion(DllVersionInfo info);
    
    /**
     * DLLVERSIONINFO structure filled by DllGetVersion, ordered by major, minor and build number.
     */
    public class DllVersionInfo extends Structure implements Comparable<DllVersionInfo> {
        public int cbSize_ = size();
        public int dwMajorVersion_;
        public int dwMinorVersion_;
        public int dwBuildNumber_;
        public int dwPlatformID_;

        @Override
        protected List getFieldOrder() {
            return Arrays.asList(
                                    new String[]{
                                            "cbSize_",
                                            "dwMajorVersion_",
                                            "dwMinorVersion_",
                                            "dwBuildNumber_",
                                            "dwPlatformID_"});
        }

        static DllVersionInfo create(int major, int minor, int build) {
            final DllVersionInfo inst = new DllVersionInfo();

            inst.dwMajorVersion_ = major;
            inst.dwMinorVersion_ = minor;
            inst.dwBuildNumber_ = build;

            return inst;
        }

        /** {@inheritDoc} */
        @Override
        public int compareTo(DllVersionInfo o) {
            if(dwMajorVersion_<o.dwMajorVersion_)
                return -1;
            if(dwMajorVersion_>o.dwMajorVersion_)
                return 1;

            if(dwMinorVersion_<o.dwMinorVersion_)
                return -1;
            if(dwMinorVersion_>o.dwMinorVersion_)
                return 1;

            if(dwBuildNumber_<o.dwBuildNumber_)
                return -1;
            if(dwBuildNumber_>o.dwBuildNumber_)
                return 1;

            return 0;
        }
    }
}

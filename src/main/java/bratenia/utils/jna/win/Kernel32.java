package bratenia.utils.jna.win;

import com.sun.jna.ptr.IntByReference;

/**
 * Adds the Kernel32 methods not provided by {@link com.sun.jna.platform.win32.Kernel32}
 */
interface Kernel32 extends com.sun.jna.platform.win32.Kernel32 {
    /**
     * Retrieves information about the file system and volume that is associated with the specified root directory.
     *
     * @param lpRootPathName The root directory of the volume to be queried.
     * @param lpVolumeNameBuffer A pointer to a buffer that receives the name of a specified volume.
     * @param nVolumeNameSize Specifies the length of the volume name buffer. The maximum buffer size is MAX_PATH+1.
     * @param lpVolumeSerialNumber A pointer to a variable that receives the volume serial number.
     * @param lpMaximumComponentLength A pointer to a variable that receives the maximum file name component length,
     *            in characters, supported by the specified file system.
     * @param lpFileSystemFlags A pointer to a variable that receives flags associated with the specified file system.
     * @param lpFileSystemNameBuffer A pointer to a buffer that receives the name of the file system (for example,
     *            the FAT file system or the NTFS file system).
     * @param nFileSystemNameSize Specifies the length of the file system name buffer. The maximum buffer size is MAX_PATH+1.
     *
     * @return zero if an error has been encountered
     */
    int GetVolumeInformation(String lpRootPathName,
                             String lpVolumeNameBuffer,
                             int nVolumeNameSize,
                             IntByReference lpVolumeSerialNumber,
                             IntByReference lpMaximumComponentLength,
                             IntByReference lpFileSystemFlags,
                             String lpFileSystemNameBuffer,
                             int nFileSystemNameSize);
}

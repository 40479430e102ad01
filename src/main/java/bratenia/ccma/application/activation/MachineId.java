/*
 * Computes, once per process, a numeric id for this machine from a platform source. It uses the
 * volume serial number on Windows, the primary MAC address on macOS, and the root file store's
 * total size on every other platform.
 */
package bratenia.ccma.application.activation;

import bratenia.utils.OperatingSystem;
import bratenia.utils.jna.osx.MacAddressUtils;
import bratenia.utils.jna.win.WinSystemUtils;

import java.nio.file.Files;
import java.nio.file.Paths;

final class MachineId {
    private static MachineId instance = null;
    /**
     * The field initializer runs compute during construction, so the first getInstance call does
     * the platform lookup.
     */
    private final long id = compute();

    private MachineId() {}

    static MachineId getInstance() {
        if (instance == null) {
            instance = new MachineId();
        }
        return instance;
    }

    long getId() {
        return id;
    }

    /**
     * XORs in each unsigned byte and then shifts left by 8, so the six bytes fill bits 8 to 55;
     * e.g. 01:02:03:04:05:06 gives 0x01020304050600. Any array that is not 6 bytes throws
     * IllegalArgumentException.
     */
    static long fromMacAddress(byte[] address) {
        if (address != null && address.length == 6) {
            long value = 0L;
            for (byte b : address) {
                value = (value ^ b & 0xff) << 8;
            }
            return value;
        }
        throw new IllegalArgumentException();
    }

    private long compute() {
        long value = 0L;
        switch (OperatingSystem.getCurrent()) {
            case WINDOWS:
                value = WinSystemUtils.getVolumeSerialNumber();
                break;
            case MAC:
                value = fromMacAddress(MacAddressUtils.getPrimaryMacAddress());
                break;
            case LINUX:
            case SOLARIS:
            case OTHER:
                try {
                    value = Files.getFileStore(Paths.get("/")).getTotalSpace();
                } catch (Throwable e) {
                    // A failed file store lookup is rethrown as an unchecked exception.
                    throw new RuntimeException(e);
                }
                break;
            default:
                break;
        }
        assert value != 0L;
        return value;
    }
}

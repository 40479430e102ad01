package bratenia.utils.jna.osx;

import com.sun.jna.Library;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Interface definition to MacNativeUtils JNALib library
 */
public interface MacNativeUtils extends Library {
    /**
     * Retrieves the MAC address of the primary network interface.
     *
     * @param assignee properly allocated EthernerAdapterInfo instance that will hold the
     *            mac address on successful return
     *
     * @return 0 upon success, otherwise a non-zero error code.
     */
    int GetPrimaryMACAddress(EthernerAdapterInfo assignee);

    /**
     * MAC address holder
     */
    class EthernerAdapterInfo extends Structure {
        /** MAC address */
        public byte[] macAddress = new byte[6];

        @Override
        protected List getFieldOrder() {
            return Arrays.asList(new String[] {"macAddress"});
        }
    }
}

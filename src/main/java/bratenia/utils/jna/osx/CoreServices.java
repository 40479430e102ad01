package bratenia.utils.jna.osx;

import com.sun.jna.Library;
import com.sun.jna.ptr.PointerByReference;

/**
 * Interface definition to CoreServices framework
 */
public interface CoreServices extends Library {
    int FS_FILE_OPERATION_DEFAULT_OPTIONS                   = 0x00000000;
    int FS_FILE_OPERATION_OVERWRITE                         = 0x00000001;
    int FS_FILE_OPERATION_SKIP_SOURCE_PERMISSION_ERRORS     = 0x00000002;
    int FS_FILE_OPERATION_DO_NOT_MOVE_ACROSS_VOLUMES        = 0x00000004;
    int FS_FILE_OPERATION_SKIP_PREFLIGHT                    = 0x00000008;

    /**
     * Moves the item at the specified path to the Trash
     *
     * @param srcPath the path to use for moving the item(s) to trash
     * @param returnedPath the path to the new source element, or null
     * @param options {@link CoreServices}
     * @return a non-negative error code if successful, otherwise a negative error code
     */
    int FSPathMoveObjectToTrashSync(String srcPath, PointerByReference returnedPath, int options);
}

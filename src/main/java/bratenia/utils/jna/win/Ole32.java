package bratenia.utils.jna.win;

import com.sun.jna.Pointer;

/**
 * Extends com.sun.jna.platform.win32.Ole32 with methods not yet provided.
 */
interface Ole32 extends com.sun.jna.platform.win32.Ole32 {
    /**
     * Frees a block of task memory previously allocated through a call to the CoTaskMemAlloc or CoTaskMemRealloc function.
     *
     * @param pv A pointer to the memory block to be freed.
     */
    void CoTaskMemFree(Pointer pv);
}

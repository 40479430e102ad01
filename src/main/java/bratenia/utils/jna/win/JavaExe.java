/*
 * JNA mapping that declares three no-argument, void native functions for Java to call.
 */
package bratenia.utils.jna.win;

import com.sun.jna.Library;

/**
 * Used by JavaExe.exe
 */
public interface JavaExe extends Library {

    public void checkAvailable();

    public void javaStartupComplete();

    public void shutdownJavaExe();
}

package bratenia.utils.fxthread;

import bratenia.utils.StringUtils2;

/**
 * By using this class to create threads, they will all be children of the same ThreadGroup ("bratenia").
 *
 * Also, an IllegalArgumentException will be thrown when an attempt is made to create a thread with a blank (or empty) name.
 */
public class NamedThread extends Thread {

  private static final ThreadGroup threadGroup = new ThreadGroup("bratenia");

  public NamedThread(String name) {
    super(threadGroup, sanitizeName(name));
  }

  public NamedThread(String name, Runnable runnable) {
    super(threadGroup, runnable, sanitizeName(name));
  }

  private static String sanitizeName(String name) {
    final String result = name.replaceAll("\\s", "");  // remove whitespace
    if (StringUtils2.isBlank(result)) {
      throw new IllegalArgumentException("empty thread name not allowed");
    }

    return result;
  }
}

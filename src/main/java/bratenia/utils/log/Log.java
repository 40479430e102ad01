package bratenia.utils.log;

import bratenia.utils.StringUtils2;
import bratenia.utils.files.FileUtils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Captures System.out and System.err and echoes everything written to them
 * to a set of recorder streams.
 */
public final class Log
  {
  //****************************************************************************
  //**** Private Data
  //****************************************************************************
  /**
   * If true, output is not passed on to the original System.out and
   * System.err streams.
   */
  private static boolean suppressOriginal = true;

  /**
   * Set of recorders to receive System.out and System.err messages.
   */
  private static final Set<OutputStream> recorders = Sets.newHashSet();


  //****************************************************************************
  //**** Public Install Methods
  //****************************************************************************
  /**
   * Install the log system by capturing System.out and System.err.
   * <p>
   * If suppressOriginal is true, then the original streams will not
   * receive any output through System.out and System.err after the
   * log is installed.
   * 
   * @param suppressOriginal if true, the original streams will not
   *   receive any output once the log is installed.
   * @throws RuntimeException if already installed.
   * @throws IllegalStateException if installation failed.
   */
  public static synchronized void install (boolean suppressOriginal)
    {

    // install is synchronized, but isInstalled only reports true when both streams are tees, so a
    // second call is rejected here.
    if (Log.isInstalled())
      throw new RuntimeException("must uninstall before you can reinstall!");

    // Whatever System.out and System.err are right now become each tee's original, and uninstall
    // restores them.
    System.setOut(new TeePrintStream(System.out));
    System.setErr(new TeePrintStream(System.err));

    // The flag is static and shared by both tees, and each write reads it, so it governs all tee
    // output from here on.
    Log.suppressOriginal = suppressOriginal;    

    // It must be true by now.
    if (!Log.isInstalled())
      throw new IllegalStateException("install failed!");

    }// install


  /**
   * Uninstall the log system by restoring the original System.out and
   * System.err.
   * 
   * @throws RuntimeException if not already isInstalled().
   * @throws IllegalStateException if uninstallation failed.
   */
  public static synchronized void uninstall()
    {

    if (!Log.isInstalled())
      throw new RuntimeException("must install before you can uninstall!");

    // These casts cannot fail because isInstalled just confirmed both streams are tees. Recorders
    // stay registered but receive nothing until the next install.
    System.setOut( ((TeePrintStream)System.out).original );
    System.setErr( ((TeePrintStream)System.err).original );

    if (Log.isInstalled())
      throw new IllegalStateException("uninstall failed!");

    }// uninstall

  
  /**
   * Check to see if we have been installed as System.out and System.err.
   * 
   * @return true if we are installed.
   */
  public static synchronized boolean isInstalled()
    {
    // If only one stream is replaced, this counts as not installed.
    return ((System.out instanceof TeePrintStream) &&
            (System.err instanceof TeePrintStream));
    }// isInstalled

  
  /**
   * Add an OutputStream that will also receive output from System.out
   * and System.err (from after its time of insertion).  This is useful
   * for recording system history or echoing it somewhere else.
   * 
   * @param recorder is the OutputStream to add to the set.
   */
  public static void addRecorder(OutputStream recorder)
    {
    // A null recorder is ignored. Because the set is a hash set, adding an equal recorder twice
    // keeps only one entry.
    if (recorder != null)
      {
      // This is the same lock broadcast holds, so the set never changes while a write is being
      // echoed.
      synchronized (recorders)
        {
        recorders.add(recorder);
        }
      }
    }// addRecorder


  /**
   * Remove an OutputStream to stop receiving output from System.out and
   * System.err.  Use this method to silence a recorder, rather than
   * relying on the system to detect broken streams automatically.
   * 
   * @param recorder is the OutputStream to remove from the set.
   */
  public static void removeRecorder(OutputStream recorder)
    {
    if (recorder != null)
      {
      // broadcast calls this while already holding the lock. Java monitors are reentrant, so it
      // does not deadlock.
      synchronized (recorders)
        {
        recorders.remove(recorder);
        }
      }
    }// removeRecorder


  /**
   * Clear all recorders from the log.
   */
  public static void clearRecorders()
    {
    synchronized (recorders)
      {
      recorders.clear();
      }
    }// clearRecorders

  
  /**
   * Print an empty line to the log.
   */
  public static void newline()
    {
    // An empty string with newline set prints just a line separator.
    Log.logObject("");
    }// newline


  /**
   * @param o An object for which {@link #logObject(Object)} will be called.
   * @param t A throwable for which {@link #logThrowable(Throwable)} will
   *          be called.
   */
  public static void logWithThrowable(Object o, Throwable t)
    {
    logObject(o);
    // A null throwable is skipped, but a null o is still logged as "null".
    if (t!=null)
      logObject(t);
    }// logWithThrowable

  
  /**
   * If the given object is a throwable, the throwable is printed to the
   * log with its usual stack trace (for a SAXException, followed by the
   * stack trace of its embedded exception, if any).  Other objects are
   * printed via their toString method, being sure to note if they are null.
   * 
   * @param o The object to be printed to the log.
   */
  public static void logObject (Object o)
    {

    // SAXException must be tested before Throwable because it is one, and the general branch would
    // skip the embedded exception.
    if (o instanceof SAXException)
      {
      SAXException se = (SAXException)o;
      logThrowable(se);
      
      Exception ee = se.getException();
      if (ee!=null)
        {
        Log.write("SaxException had embedded exception:", false, null, true);
        logThrowable(ee);
        }// embedded exception
      }// sax exception
    
    else if (o instanceof Throwable)
      logThrowable((Throwable)o);
    
    else
      Log.write(o == null ? "null" : o.toString(), false, null, true);

    }// logObject


  /**
   * If condition is false, then the given object is logged as with
   * {@link #logObject(Object)}, otherwise this method call is ignored.
   * 
   * @param condition A condition to be checked.
   * @param o         The object to be printed to the log if condition
   *                  is false.
   */
  public static void logIfFalse(boolean condition, Object o)
    {
    if (!condition)
      logObject(o);
    }// logIfFalse
  
  
  /**
   * A formatted string is written to the log.  No line separator is
   * appended.
   * 
   * @param s      The format string.
   * @param params Parameters referenced by {@link StringUtils2#format(String, Object[])}.
   */
  public static void logFormatted (String s, Object ... params)
    {
    // A null format is logged as the literal text "null" instead of being dropped by write.
    if (s == null)
      s = "null";
    Log.write(s, true, params, false);
    }// logFormatted
  
  
  /**
   * If condition is false, then the given formatted string and parameters
   * are logged as with {@link #logFormatted(String, Object...)}, otherwise
   * this method call is ignored.
   * 
   * @param condition A condition to be checked.
   * @param s         The format string.
   * @param params    Parameters referenced by {@link StringUtils2#format(String, Object[])}.
   */
  public static void logFormattedIfFalse(boolean condition, String s, Object ... params)
    {
    if (!condition)
      logFormatted(s, params);
    }// logFormattedIfFalse
  
  
  /**
   * The name of the current thread and current stack trace are written to
   * the log.
   */
  public static void logStackTrace()
    {

    // Write current thread name
    Thread t = Thread.currentThread();

    // This goes through write, so it installs the log if needed.
    Log.logObject("DebugStackTrace for Thread: " + t.getName());

    // Write the stack trace (minus the first three)
    StackTraceElement[] stackArr = t.getStackTrace();

    // The first three frames are skipped. An array of three frames or fewer prints the NO STACK
    // TRACE line instead.
    if (stackArr != null && stackArr.length > 3)
      {
      for (int i = 3; i < stackArr.length; i++)
        Log.logObject("\tat " + stackArr[i]);
      }
    else
      Log.logObject("\tNO STACK TRACE INFORMATION AVAILABLE");

    }// logStackTrace


  /**
   * Print a throwable to the log as a true stack trace.
   * 
   * @param t The {@link Throwable} to log via {@link Throwable#printStackTrace(PrintWriter)}.
   */
  public static void logThrowable (Throwable t)
    {
    if (t != null)
      {
      // The trace is captured as one string so it passes through write's line-break normalization
      // and reaches the recorders in one piece.
      StringWriter s = new StringWriter();
      PrintWriter p  = new PrintWriter(s);

      try
        {
        t.printStackTrace(p);
        Log.write(s.toString(), false, null, true);        
        }
      finally
        {
        p.close();
        }// finally
      }// if
    }// logThrowable


  /**
   * Write to System.out, installing the log first if necessary.
   */
  private static synchronized void write(String text, boolean format, Object[] params, boolean newline)
    {

    // An implicit install does not suppress the originals, so output still reaches the console.
    // The warning comes before the caller's text. write is synchronized and reentrant, and
    // isInstalled is now true, so the nested logObject call does not recurse again.
    if (!Log.isInstalled())
      {
      Log.install(false);
      Log.logObject("WARNING: Log was not explicitly installed.");
      assert Log.isInstalled();
      }// if

    
    // Callers turn null into "null" before getting here.
    if (text == null)
      return;
    
    // Normalize all line breaks to the platform's line separator.
    text = text.replaceAll(FileUtils.LINE_SEPARATOR, "\n");
    // Collapsing to "\n" first keeps existing separators from being doubled. With a "\r\n"
    // separator, "a\r\nb\nc" becomes "a\nb\nc" and then "a\r\nb\r\nc", not "a\r\r\nb\r\nc".
    text = text.replaceAll("\n", FileUtils.LINE_SEPARATOR);
    
    String s = null;
    // Formatting runs after normalization, so line breaks inside params are written as they are.
    if (format)
      s = StringUtils2.format(text, params);
    else
      s = text;
    
    if (newline)
      System.out.println(s);
    else
      System.out.print(s);
    
    }// write


  /**
   * Like PrintStream, but also echoes data out to the recorders.
   */
  private static class TeePrintStream extends PrintStream        
    {
    
    /**
     * The original stream.
     */
    private final PrintStream original;
    
    
    /**
     * Wrap the given original stream.
     * 
     * @param original is a wrapped PrintStream.
     */
    public TeePrintStream (PrintStream original)
      {
      // PrintStream requires a non-null stream. Bytes reach the original and the recorders through
      // the overridden write methods.
      super(new ByteArrayOutputStream(1024));
      // This check has to follow super, which must come first.
      if (original == null)
        throw new IllegalArgumentException();
      this.original = original;
      }// constructor


    /**
     * Write an array of bytes.
     */
    @Override
    public void write (byte[] b, int offset, int length)
      {
      if (!Log.suppressOriginal)
        original.write(b, offset, length);      
      // In array mode the byte argument is unused and passed as -1. The reverse holds for single
      // bytes below.
      broadcast(-1, b, offset, length, false);
      }// write


    /**
     * Write a single byte.
     */
    @Override
    public void write(int b)
      {
      if (!Log.suppressOriginal)
        original.write(b); 
      broadcast(b, null, -1, -1, true);
      }// write


    /**
     * Broadcast to all recorders and handle broken ones.
     */
    private void broadcast(int b, byte[] buf, int offset, int length, boolean byteMode)
      {
      // The recorder lock is held while writing, so a slow recorder stalls every thread writing to
      // out or err and also blocks addRecorder and removeRecorder.
      synchronized (Log.recorders)
        {
        //--------------------------------------------------------
        // NOTE: We are waiting until after running through the
        // recorders to remove failures.  This means that some 
        // streams may be in a broken state for a moment.
        //--------------------------------------------------------
        Map<OutputStream,Throwable> failed = null;// Streams that encountered failure.    
        
        // Broadcast to all streams that might be listening
        for (OutputStream r : Log.recorders)
          {
          try
            {
            if (byteMode)
              r.write(b);
            else
              r.write(buf, offset, length);
            }
          catch (Throwable e)
            {
            if (failed == null)
              failed = Maps.newHashMap();
            failed.put(r, e);
            }// catch
          }// for recorders
        
        // Remove failed recorders.
        if (failed != null)
          {
          // Removal waits until iteration ends, because changing the hash set mid-loop would throw
          // ConcurrentModificationException.
          for (OutputStream o : failed.keySet())
            Log.removeRecorder(o);
          for (OutputStream o : failed.keySet())
            {
            // These lines go back through this tee. The failed recorders are already removed, so
            // only the original and the remaining recorders see the report.
            println("ERROR: removing broken Log recorder:");
            println("   ---> " + o);
            failed.get(o).printStackTrace(this);
            }// for failures, print relevant information.
          }// failed != null
        
        }// synchronized
      }// broadcast
    
    }// TeePrintStream (subclass of PrintStream)


  }// Log

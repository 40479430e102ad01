package bratenia.utils.log;

import bratenia.utils.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A log stream that keeps only its most recent characters, up to a fixed
 * capacity, plus whatever was explicitly dumped to history.
 */
public final class LogBuffer extends ByteArrayOutputStream
  {
  //****************************************************************************
  //**** Private Data
  //****************************************************************************
  /**
   * Characters flushed from the byte buffer, at most capacity long.
   */
  private final StringBuilder pending = new StringBuilder();
  
  /**
   * Maximum length.
   */
  private final int capacity;

  /**
   * The dumped portion of the log.
   */
  private String dumped = "";
  
  /**
   * True once earlier output was discarded to stay within capacity.
   */
  private boolean truncated = false;
  

  //****************************************************************************
  //**** Public Methods  ********************************************************
  //****************************************************************************
  /**
   * Create a log keeping at most the given number of recent characters.
   * 
   * @param capacity is the maximum number of recent characters kept.
   */
  public LogBuffer(int capacity)
    {
    // Capacity must be at least 1 character.
    if (capacity < 1)
      throw new IllegalArgumentException();
    this.capacity = capacity;
    }// constructor()
  
  
  /**
   * Return the dumped history followed by the recent part of the log.
   * 
   * @return current log.
   */
  synchronized public String snapshot()
    {
    // Bytes still in the byte buffer are flushed first so they appear in the result.
    flush();
    String ret = pending.toString();
    // The marker goes between the history and the recent text, and is left out when no recent text
    // follows.
    if (truncated)
      {
      if (ret.isEmpty())
        ret = dumped;
      else
        ret = dumped + 
        "\n\nEARLIER PARTS OF THIS LOG WERE DUMPED TO CONSERVE MEMORY...\n" +
        "the remainder of the log follows...\n\n" +
        ret;
      }// truncated
    else
      ret = dumped + ret;
    return ret;
    }// snapshot
  

  /**
   * Move the recent part of the log to historical storage.
   */
  synchronized public void dumpToHistory()
    {
    flush();
    String buffer = pending.toString();
    assert buffer.length() <= capacity;
    dumped += buffer;
    // After flush the pending text holds at most capacity characters, so this empties it.
    pending.delete(0, capacity);
    }// dumpToHistory
  
  
  /**
   * Append a string to the log, unless it is blank.
   * 
   * @param in String to append. 
   */
  public void append(String in)
    {
    // Blank strings are dropped.
    if (!StringUtils2.isBlank(in))
      { 
      // getBytes uses the platform charset, matching the decoding in flush.
      final byte[] bytes = in.getBytes();
      write(bytes, 0, bytes.length);
      }
    }// append



  //****************************************************************************
  //**** Overridden Methods  ****************************************************
  //****************************************************************************
  /**
   * Write a byte array to the stream.
   * 
   * @param b is the array to write.
   */
  @Override
  synchronized
  public void write(byte[] b) throws IOException
    {
    super.write(b);
    flushIfLarge();
    }// write()
  
  
  /**
   * Write a limited portion of a byte array to the stream.
   * 
   * @param b is the whole array.
   * @param off is the initial offset.
   * @param len is the number of bytes to include.
   */
  @Override
  synchronized
  public void write(byte[] b, int off, int len)
    {
    super.write(b, off, len);
    flushIfLarge();
    }// 

  
  /**
   * Write a single byte to the stream.
   * 
   * @param b is a byte, passed as an int. 
   */
  @Override
  synchronized
  public void write(int b)
    {
    super.write(b);
    flushIfLarge();
    }// write()
  
  
  /***
   * Determine the size of this object: the number of bytes not yet
   * flushed plus the number of recent characters kept.
   */
  @Override
  synchronized
  public int size() 
    {
    // This mixes unflushed bytes with kept characters, so it only equals a byte count for
    // single-byte text.
    return super.size() + pending.length();
    }// size()


  /* These operations are not supported.
   * 
   * @see java.io.ByteArrayOutputStream#reset()
   */
  @Override
  synchronized
  public void reset()
    {
    // These inherited views would expose only the unflushed bytes, not the kept log. flush still
    // uses super.reset internally.
    throw new UnsupportedOperationException();
    }// reset


  @Override
  synchronized
  public byte[] toByteArray()
    {
    throw new UnsupportedOperationException();
    }// toByteArray()


  @Override
  synchronized
  public String toString(String enc) 
    {
    throw new UnsupportedOperationException();
    }// toString(String)


  @Override
  synchronized
  public void writeTo(OutputStream out)
    {
    throw new UnsupportedOperationException();
    }// writeTo()
  
  
  @Override
  synchronized
  public String toString()
    {
    // This also flushes, because snapshot does.
    return snapshot();
    }// toString()
  

  @Override
  synchronized
  public void flush()
    {
    String in = super.toString();
    super.reset();
    pending.append(in);
    // With capacity 1000, 900 kept characters and 300 new ones, this drops the oldest 200.
    int toRemove = pending.length() - capacity;
    if (toRemove > 0)
      {
      truncated = true;
      pending.delete(0, toRemove);
      }// toRemove > 0
    }// flush()


  private void flushIfLarge()
    {
    // Trimming happens in batches, so up to 512 bytes can sit unflushed beyond capacity until the
    // next flush.
    if (super.size() > 512)
      flush();
    }// flushIfLarge


  }// LogBuffer

package bratenia.utils.persist;

import java.io.IOException;
import java.io.InputStream;

/*
 * Reads the header written by XorOutputStream when encryption is enabled:
 * byte 0 is the number of key pairs, byte 1 the position of the real pair,
 * followed by that many two-byte key pairs, numbered down from the pair count.
 */
public final class XorInputStream extends InputStream {
	
	private final InputStream source;
	private int oddKey;
	private int evenKey;
	private boolean parity;
	private boolean decrypting = true;

	
	public XorInputStream(final InputStream source) throws IOException {
		if (source == null) { throw new NullPointerException(); }		
		this.source = source;
		readHeader();
	}
	
	
	/* Returns an estimate of the number of bytes that can be read (or skipped over) 
	 * from this input stream without blocking by the next caller of a method for this input stream. 
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		return this.source.available();
	}
	
	/* Marks the current position in this input stream. 
	 * (non-Javadoc)
	 * @see java.io.InputStream#mark(int)
	 */
	@Override
	public synchronized void mark(final int readlimit) {
		this.source.mark(readlimit);
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return this.source.markSupported();
	}
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public synchronized void reset() throws IOException {
		this.source.reset();
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(final long numBytes) throws IOException {
		return this.source.skip(numBytes);
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		this.source.close();
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		if (this.decrypting) {
			int b = this.source.read();
			if (b >= 0) {
				this.parity = !this.parity;
				if (!this.parity) { b ^= this.evenKey; } else { b ^= this.oddKey; }
			}
			return b;
		}
		return this.source.read();
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(final byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public final int read(final byte[] b, final int off, final int len) throws IOException {
		if (this.decrypting) {
			final int numRead = this.source.read(b, off, len);
			if (numRead > 0) {
				final int end = off + numRead;
				for (int xi = off; xi < end; ++xi) {
					this.parity = !this.parity;
					if (!this.parity) { b[xi] ^= this.evenKey; } else { b[xi] ^= this.oddKey; }
				}
			}
			return numRead;
		}
		return this.source.read(b, off, len);
	}
	
	
	private final  void readHeader() throws IOException {
		// assume a cipher header unless the content already looks like plain xml or a zip archive
		if (isPlainContent()) {
			 this.decrypting = false;
		} else {
			final int count = this.source.read();
			final int indexIndex = this.source.read();
			if (count != -1 && indexIndex != -1) {
				for (int i = count; i > 0; i--) {
					final int kOdd = this.source.read();
					final int kEven = this.source.read();
					
					if (kOdd != -1 && kEven != -1) {
						if (i == indexIndex) {
							this.oddKey = kOdd;
							this.evenKey = kEven;
						}
					} else {
						throw new IOException("Bad underlying stream (2)");
					}
				}
			} else {
				throw new IOException("Bad underlying stream (1)");
			}
		}
	}
	
	private boolean isPlainContent() throws IOException {
		boolean isPlain = false;
		if (this.source.markSupported()) {
			final byte[] buf = new byte[256];
			this.source.mark(buf.length * 2);
			final int bytesRead = this.source.read(buf);
			this.source.reset();
			if (bytesRead > 0) {
				String testStr = (new String(buf)).toLowerCase();
				
				if (testStr.contains("<") && testStr.contains(">") 
						&& testStr.contains("xml") && testStr.contains("?")
						&& testStr.contains("version")) {
					isPlain = true;
				}
				
				// detect zip magic
				if (testStr.startsWith("pk")) {
					isPlain = true;
				}
			}
		}
		return isPlain;
	}
}

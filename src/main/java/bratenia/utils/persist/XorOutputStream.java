package bratenia.utils.persist;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

/*
 * Header written when encryption is enabled:
 * byte 0 is the number of key pairs, byte 1 the position of the real pair,
 * followed by that many two-byte key pairs, numbered down from the pair count;
 * all pairs except the real one hold random bytes.
 */
 
public final class XorOutputStream extends OutputStream {
	private static final byte maxHeader = (byte )( 20 + Math.random() * 60 );
	
	private OutputStream out;
	private byte k0;
	private byte k1;
	private boolean k;
	private boolean xor;
	
	public XorOutputStream(final OutputStream out) {
		this(out, true);
	}
	
	public XorOutputStream(final OutputStream out, final boolean xor) {
		 checkNotNull(out);
		 this.xor = xor;
		 this.k0  = (byte)( byte) ( 1 + Math.random()*255 );
		 this.k1  = (byte)( byte) ( 1 + Math.random()*255 );
		 final byte kLoc =(byte)( byte) ( 1 + Math.random()*maxHeader );
		 assert ( 1 <= kLoc && kLoc <= maxHeader );
		 this.k = false;
		 this.out = out;
		 if (this.xor) { writeHeader( kLoc ); }
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		this.out.close();
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		this.out.flush();
	}
	
	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		this.k = !this.k;
		if (this.xor) {
			b ^= this.k ? this.k0 : this.k1 ;
		}
		this.out.write( b );
	}

	@SneakyThrows
	private void writeHeader(final byte kLoc) {
		if (0 < kLoc && kLoc <= maxHeader) {
	        this.out.write( maxHeader );
	        this.out.write( kLoc      );
	        for (int i = maxHeader; i > 0; i--) {
	        	if ( i == kLoc) {
	        		this.out.write( this.k0 );
	                this.out.write( this.k1 );
	            } else {
	            	this.out.write( (int)( Math.random() * 255 ) );
	                this.out.write( (int)( Math.random() * 255 ) );
	            }
	        }
	        this.out.flush();
	    } else {
	        throw new IllegalArgumentException();
	    }
    }

}

/*
 * Runs XML-style input through one Apache Commons Digester whose rule sets fill in a
 * caller-supplied root object, for subclasses that turn inputs into objects with convert and write
 * them out with write. Subclasses call parse with a source and a root object. Each call clears the
 * Digester's stack, installs a fresh rule base plus the given rule sets, and pushes the root so
 * the rules act on it. The Digester belongs to the agent, so parse calls on one agent must not
 * overlap.
 */
package bratenia.utils.persist;

import bratenia.utils.log.Log;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.CharBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSet;
import org.apache.commons.digester3.RulesBase;
import org.apache.commons.logging.impl.SimpleLog;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public abstract class ParsingAgent {
	
	/**
	 * Configured once in the constructor and reused; parse resets its stack and rules on each
	 * call.
	 */
	private final Digester digester = new Digester();
	
	public ParsingAgent() {
		// Every SAX warning, error and fatal error is rethrown, so any parser complaint aborts
		// parse and makes it return false; the Digester's own logging is switched off.
		digester.setErrorHandler(new QuietErrorHandler());
		digester.setLogger(new QuietLog());
		digester.setNamespaceAware(true);
		digester.setUseContextClassLoader(false);		
	}
	
	public abstract Object convert(Object obj);

	public abstract void write(ObjectWriter writer, Object obj);
	
	/**
	 * All or nothing: the first item that converts to null makes the whole result null, and the
	 * items after it are never converted. For three items whose second gives null, the third never
	 * reaches convert. A null or empty list throws IllegalArgumentException.
	 */
	public final List convertAll(final List collection) {
		if (collection == null || collection.isEmpty()) {
			throw new IllegalArgumentException("received null input!");
		}
		List objects = new ArrayList<Object>(collection.size());
		Object o;
		for (Object item : collection) {
			o = convert(item);
			if (o == null) {
				objects = null;
				break;
			}
			objects.add(o);
		}
		return objects;
	}
	
	/**
	 * Returns false when the source is null or parsing throws. The root object is filled in place
	 * by the rules, so the caller reads the results from it. A source of an unrecognised type is
	 * only logged, and the result stays true.
	 */
	protected final boolean parse(final Object srcObj, final Object masterObj, final RuleSet ... ruleset) {
		if (masterObj == null) { 
			throw new IllegalArgumentException();
		}
		
		boolean success = true;
		// Clearing drops objects left on the stack by an earlier parse, so the root pushed next
		// sits at the bottom of the stack.
		digester.clear();
		assert(digester.peek() == null);
		
		digester.push(masterObj);
		// A new RulesBase discards the rule sets added by the previous call; without it, rules
		// would pile up across parses.
		digester.setRules(new RulesBase());
			if (ruleset != null) {
			for (RuleSet r : ruleset) {
				digester.addRuleSet(r);
			}
		}
		
		// digester has to use its rules to parse input objects
		// but you can't pass it an inputstream - because it will rip out the underlying stream
		// so client code wont be able to do anything with passed stream, when this returns
		// so here, we always wrap the inputstream so it doesn't get closed, always
		try {
			if (srcObj != null) {
				if (srcObj instanceof InputStream) {
					NonClosingInputStream in = new NonClosingInputStream((InputStream)srcObj);
					digester.parse(in);
				} else if (	(srcObj instanceof StringBuffer) ||
							(srcObj instanceof String)) {
					// The reader is created here, so closing it is this method's job.
					try (StringReader sr = new StringReader(srcObj.toString())) {
						digester.parse(sr);
					}
				} else if (srcObj instanceof Reader) {
					NonClosingReader r = new NonClosingReader((Reader)srcObj);
					digester.parse(r);
				} else if (srcObj instanceof File) {
					File file = (File)srcObj;
					digester.parse(file);
				} else if (srcObj instanceof Path) {
					Path path = (Path)srcObj;
					// The stream is opened here and closed by try-with-resources once parsing
					// ends.
					try (InputStream in = Files.newInputStream(path)) {
						digester.parse(in);
					}
				} else if (srcObj instanceof InputSource) {
					digester.parse((InputSource)srcObj);
				} else {
					Log.logObject("ParsingAgent: invalid parsable object: " + srcObj.getClass().toString());
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			Log.logObject("**** Unexpected xml parsing error! **** ");
			Log.logThrowable(e);
			success = false;
		}
		return success;
	}
	
	
    /**
     * A SimpleLog with its level set to off, so Digester messages are dropped.
     */
    private static class QuietLog extends SimpleLog {
    	QuietLog() {
    		super("quietlog");
    		super.setLevel(SimpleLog.LOG_LEVEL_OFF);
    	}
    }
    
    private static class QuietErrorHandler implements ErrorHandler {
    	public void error(final SAXParseException exception) throws SAXParseException { throw exception; }
    	public void fatalError(final SAXParseException exception) throws SAXParseException { throw exception; }
    	public void warning(final SAXParseException exception) throws SAXParseException { throw exception; }
    }
    
	
	/**
	 * Forwards every read, skip and mark call to the wrapped stream but ignores close, so the
	 * caller's stream stays open after the parser closes its input.
	 */
	private static class NonClosingInputStream extends InputStream {
		private final InputStream in;
		
		public NonClosingInputStream(final InputStream in) {
			checkNotNull(in);
			this.in = in;
		}
		
		@Override
		public void close() { }

		@Override
		public int read() throws IOException {
			return this.in.read();
		}
		
		@Override
		public int read(byte[] buf, int off, int len) throws IOException {
			return this.in.read(buf, off, len);
		}
		
		@Override
		public int read(byte[] buf) throws IOException {
			return this.in.read(buf);
		}
		
		@Override
		public long skip(final long n) throws IOException {
			return this.in.skip(n);
		}
		
		@Override
		public int available() throws IOException {
			return this.in.available();
		}
			
		@Override
		public boolean markSupported() {
			return this.in.markSupported();
		}

		@Override
		public synchronized void mark(final int readlimit) {
			this.in.mark(readlimit);
		}
		
		@Override
		public synchronized void reset() throws IOException {
			this.in.reset();
		}
	}
	
	/**
	 * Works like NonClosingInputStream for character input; ready and CharBuffer reads are
	 * forwarded too.
	 */
	private static class NonClosingReader extends Reader {
		private final Reader in;
		
		public NonClosingReader(final Reader in) {
			checkNotNull(in);
			this.in = in;
		}
		
		@Override
		public void close() { }
		
		@Override
		public int read(final char[] cbuf, final int off, int len) throws IOException {
			return this.in.read(cbuf, off, len);
		}
		
		@Override
		public int read() throws IOException {
			return this.in.read();
		}
		
		@Override
		public int read(final char[] cbuf) throws IOException {
			return this.in.read(cbuf);
		}
		
		@Override
		public long skip(final long n) throws IOException {
			return this.in.skip(n);
		}
		
		@Override
		public boolean markSupported() {
			return this.in.markSupported();
		}
		
		@Override
		public void mark(final int readAheadLimit) throws IOException {
			this.in.mark(readAheadLimit);
		}

		@Override
		public void reset() throws IOException {
			this.in.reset();
		}
		
		@Override
		public boolean ready() throws IOException {
			return this.in.ready();
		}
		
		@Override
		public int read(final CharBuffer target) throws IOException {
			return this.in.read(target);
		}
	}
}

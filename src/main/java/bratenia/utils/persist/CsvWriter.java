/*
 * Writes line-oriented records through the inherited RecordWriter over a UTF-8 OutputStreamWriter.
 * writeField prefixes a separator to every field but the first on a line, escapes the value for
 * the chosen separator, and endRecord ends the line with CRLF. The atLineStart flag links these
 * calls, and an optional U+FEFF byte order mark is emitted once before the first output.
 */
package bratenia.utils.persist;

import bratenia.utils.log.Log;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 *
 *	Class to simplify writing a line-oriented value delimited data.  Field separation is configurable.
 */
public final class CsvWriter extends RecordWriter {
	
	public static enum Separator2 {
		TAB('\t'),
		COMMA(',');
		
		private final char symbol;
		
		Separator2(final char symbol) {
			this.symbol = symbol;
		}
	};
	
	private static final Separator2 DEFAULT_SEPARATOR = Separator2.TAB;
	private final CsvWriter.Separator2 separator;
	private boolean closed = false;
	private boolean bomWritten = false;
	/**
	 * True until a field is written on the current line; it decides whether writeField adds a
	 * separator and whether writeComment must first end an open record.
	 */
	private boolean atLineStart = true;
	private final boolean writeBom;
		
	private CsvWriter(final Writer writer, final CsvWriter.Separator2 separator, final boolean writeBOM) {
		super(writer);
		this.separator = separator;
		this.writeBom = writeBOM;
	}
	
	public static CsvWriter open(final OutputStream oStream) {
		return open(oStream, DEFAULT_SEPARATOR, true);
	}
	
	public static CsvWriter open(final OutputStream os, final CsvWriter.Separator2 separator, final boolean writeBOM) {
		checkNotNull(os);
		Writer w = null;
		try {
			// UTF-8 is a standard charset, so this catch is not reached in practice.
			w = new OutputStreamWriter(os, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("unusuable character encoding");
		}
		return new CsvWriter(w, separator, writeBOM);
	}
	
	@Override
	public void close() throws IOException {
		// A second close only logs, so the underlying writer is not closed twice.
		if (this.closed) {
			Log.logObject("WARNING: called CSVWriter.close() twice!");
		} else {
			flush();
			this.closed = true;
			super.close();
		}
	}
	
	@Override
	/**	Write <COL_VAL> delimiter */
	public void writeField(final String value) throws IOException {
		// Null becomes an empty field, which still takes its separator slot.
		final String s = (value == null ? "" : value);
		writeBomIfNeeded();
		if (this.atLineStart) {
			this.atLineStart = false;
		} else {
			writeRaw(this.separator.symbol);
		}
		writeRaw(escape(s));
	}
	
	@Override
	/** Writes the comment followed by a row delimiter */
	public void writeComment(final String comment) throws IOException {
		// Ends a partly written record so the comment gets its own line: after writeField("a"),
		// writeComment("x") yields "a\r\n// x\r\n".
		if (!this.atLineStart) {
			endRecord();
		}
		writeField("// " + comment);
		endRecord();
	}
	
	@Override
	public void endRecord() throws IOException {
		writeBomIfNeeded();
		writeRaw("\r\n");
		this.atLineStart = true;
	}
	
	/**
	 * Runs from both writeField and endRecord, so the mark precedes even a record with no fields.
	 */
	private void writeBomIfNeeded() throws IOException {
		if (this.writeBom) {
			if (!this.bomWritten) {
				writeRaw('\uFEFF');
				this.bomWritten = true;
			}
		}
	}

	
	/** For comma separation, doubles embedded quotes and quotes values containing commas, quotes or line breaks; for tab separation, replaces embedded tabs and line breaks with spaces */
	private String escape(String s) {
		if (s == null) {
			throw new IllegalArgumentException();
		}
		if (s.length() == 0) { return s; }
			
		switch (this.separator) {
		case COMMA: {
			// With COMMA, a"b becomes "a""b" and a,b becomes "a,b".
			boolean containsSep = s.indexOf(this.separator.symbol) >= 0 || s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0;
			final boolean containsQuote = s.indexOf('"') >= 0;
			if (containsQuote) {
				s = s.replace("\"", "\"\"");
			}
			if (containsSep || containsQuote) {
				s = '"' + s + '"';
			}
		} 
		break;
		case TAB: {
				// With TAB, "a\tb\nc" becomes "a b c".
				s = s.replaceAll("[\t\r\n]", " ");
			}
		}
		return s;
	}
	
}

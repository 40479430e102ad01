package bratenia.utils.persist;

import static com.google.common.base.Preconditions.checkNotNull;

import bratenia.utils.tabular.XlsxRecordWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes tabular data record by record: fields are written one after the other and each record is ended with
 * {@link #endRecord()}. Subclasses decide the file format.
 */
public abstract class RecordWriter implements AutoCloseable {

	/** The file formats that {@link RecordWriter#create(OutputStream, Format, boolean)} can write. */
	public static enum Format {
		/** Tab separated values */
		TSV,
		/** Comma separated values */
		CSV,
		/** An Excel workbook with one sheet */
		XLSX
	}

	private final Writer writer;

	protected RecordWriter(final Writer writer) {
		checkNotNull(writer);
		this.writer = writer;
	}

	/**
	 * Creates a writer of the given format on the stream; closing the writer closes the stream.
	 *
	 * @param stream the target
	 * @param format the file format
	 * @param writeBom whether text formats start with a byte order mark (ignored for XLSX)
	 * @return a new writer
	 * @throws IOException if the writer can't be set up
	 */
	public static RecordWriter create(final OutputStream stream, final Format format, final boolean writeBom)
			throws IOException {
		checkNotNull(stream);
		checkNotNull(format);
		switch (format) {
		case TSV:
			return CsvWriter.open(stream, CsvWriter.Separator2.TAB, writeBom);
		case CSV:
			return CsvWriter.open(stream, CsvWriter.Separator2.COMMA, writeBom);
		default:
			return new XlsxRecordWriter(stream);
		}
	}

	/** Writes the next field of the current record. */
	public abstract void writeField(String value) throws IOException;

	/** Writes a comment on a record of its own. */
	public abstract void writeComment(String comment) throws IOException;

	/** Ends the current record. */
	public abstract void endRecord() throws IOException;

	/** Writes the values as a record of their own. */
	public void writeCells(final String[] values) throws IOException {
		for (final String value : values) {
			writeField(value);
		}
		endRecord();
	}

	protected final void writeRaw(final char c) throws IOException {
		this.writer.write(c);
	}

	protected final void writeRaw(final String s) throws IOException {
		this.writer.write(s);
	}

	public void flush() throws IOException {
		this.writer.flush();
	}

	@Override
	public void close() throws IOException {
		this.writer.close();
	}
}

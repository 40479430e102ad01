package bratenia.utils.persist;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Writes objects as indented UTF-8 XML, one element at a time, for {@link ParsingAgent#write(ObjectWriter, Object)}.
 * The document starts with an XML declaration, which {@link XorInputStream} relies on to tell plain files from
 * obfuscated ones. Write errors are thrown as {@link UncheckedIOException}.
 */
public final class ObjectWriter implements AutoCloseable {

	private static final String INDENT = "\t";

	private final Writer out;
	private final Deque<String> openElements = new ArrayDeque<>();

	private ObjectWriter(final Writer out) {
		this.out = out;
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	/**
	 * Starts an XML document on the given stream.
	 *
	 * @param stream the target, closed when this writer is closed
	 * @return a new writer
	 */
	public static ObjectWriter open(final OutputStream stream) {
		checkNotNull(stream);
		return new ObjectWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
	}

	/**
	 * Opens an element without attributes; its children follow until {@link #endElement(String)}.
	 */
	public void startElement(final String name) {
		startElementWithAttributes(name, null);
	}

	/**
	 * Opens an element with the given attributes (null values are left out); its children follow until
	 * {@link #endElement(String)}.
	 */
	public void startElementWithAttributes(final String name, final Map attributes) {
		write(indent() + "<" + name + attributes(attributes) + ">\n");
		openElements.push(name);
	}

	/**
	 * Closes the innermost open element, which must have the given name.
	 */
	public void endElement(final String name) {
		checkState(name.equals(openElements.peek()), "expected </%s>, not </%s>", openElements.peek(), name);
		openElements.pop();
		write(indent() + "</" + name + ">\n");
	}

	/**
	 * Writes a complete element holding the given text; an element with null text is written empty.
	 */
	public void writeElement(final String name, final Map attributes, final String text) {
		writeElement(name, attributes, text, null);
	}

	/**
	 * Writes a complete element holding the given text, followed by a comment on the same line for human readers.
	 *
	 * @param comment the comment, or null for none
	 */
	public void writeElement(final String name, final Map attributes, final String text, final String comment) {
		final String start = indent() + "<" + name + attributes(attributes);
		final String element = text == null ? start + "/>" : start + ">" + escape(text, false) + "</" + name + ">";
		write(element + (comment == null ? "" : " <!-- " + comment.replaceAll("-(?=-)", "- ") + " -->") + "\n");
	}

	/**
	 * Writes an element whose text is a name (as read back by the parser), commented with a description.
	 */
	public void writeNamedElement(final String element, final Map attributes, final String description,
			final String name) {
		writeElement(element, attributes, name, description);
	}

	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Flushes and closes the underlying stream. Elements still open are left unclosed.
	 */
	@Override
	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private String indent() {
		return INDENT.repeat(openElements.size());
	}

	private static String attributes(final Map attributes) {
		final StringBuilder result = new StringBuilder();
		if (attributes != null) {
			for (Object o : attributes.entrySet()) {
				final Map.Entry entry = (Map.Entry) o;
				if (entry.getValue() != null) {
					final String key = entry.getKey().toString();
					checkArgument(!key.isEmpty(), "empty attribute name");
					result.append(' ').append(key).append("=\"").append(escape(entry.getValue().toString(), true))
							.append('"');
				}
			}
		}
		return result.toString();
	}

	private static String escape(final String s, final boolean attribute) {
		final StringBuilder result = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				result.append("&#13;");
				break;
			case '\n':
			case '\t':
				result.append(attribute ? "&#" + (int) c + ";" : String.valueOf(c));
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}

	private void write(final String s) {
		try {
			out.write(s);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

package bratenia.utils.persist;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler reduced to three callbacks: each start tag is reported with {@link #onTag(String)}, then each of its
 * attributes with {@link #onAttribute(String, String, String)}; the text directly inside an element is reported with
 * {@link #onText(String, String)} when the element ends. Tags are reported by their local name (the qualified name
 * if the parser is not namespace aware). A callback may refuse the document by throwing a {@link SAXException}.
 */
public abstract class SaxTagHandler extends DefaultHandler {

	private final Deque<StringBuilder> texts = new ArrayDeque<>();

	public abstract void onTag(String tagName) throws SAXException;

	public abstract void onAttribute(String tagName, String attName, String attVal) throws SAXException;

	public abstract void onText(String tagName, String chars) throws SAXException;

	/**
	 * Parses an XML document, reporting it to this handler. External entities are not read.
	 *
	 * @param in the document
	 * @throws SAXException if the document is not well formed or a callback refuses it
	 * @throws IOException if the document cannot be read
	 */
	public void parse(final InputStream in) throws SAXException, IOException {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(in, this);
		} catch (final ParserConfigurationException ex) {
			throw new SAXException(ex);
		}
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) throws SAXException {
		final String tag = tagName(localName, qName);
		onTag(tag);
		for (int i = 0; i < attributes.getLength(); i++) {
			onAttribute(tag, tagName(attributes.getLocalName(i), attributes.getQName(i)), attributes.getValue(i));
		}
		texts.push(new StringBuilder());
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		if (!texts.isEmpty()) {
			texts.peek().append(ch, start, length);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		onText(tagName(localName, qName), texts.pop().toString());
	}

	private static String tagName(final String localName, final String qName) {
		return localName == null || localName.isEmpty() ? qName : localName;
	}

	/** Tells the XML bookkeeping attributes, which a document carries besides its own, from the document's own. */
	public static final class DefaultAttributes {

		private DefaultAttributes() {
		}

		/**
		 * @param attName an attribute's name, as reported to {@link SaxTagHandler#onAttribute(String, String, String)}
		 * @return true for a namespace declaration (xmlns, xmlns:*) or an XML Schema instance attribute (xsi:*)
		 */
		public static boolean isDefault(final String attName) {
			return "xmlns".equals(attName) || attName.startsWith("xmlns:") || attName.startsWith("xsi:");
		}
	}
}

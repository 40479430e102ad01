package bratenia.utils.persist;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler reduced to three callbacks: each start tag is reported with {@link #onTag(String)}, then each of its
 * attributes with {@link #onAttribute(String, String, String)}; the text directly inside an element is reported with
 * {@link #onText(String, String)} when the element ends. Tags are reported by their local name (the qualified name
 * if the parser is not namespace aware).
 */
public abstract class SaxTagHandler extends DefaultHandler {

	private final Deque<StringBuilder> texts = new ArrayDeque<>();

	public abstract void onTag(String tagName);

	public abstract void onAttribute(String tagName, String attName, String attVal);

	public abstract void onText(String tagName, String chars);

	@Override
	public void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) {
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
	public void endElement(final String uri, final String localName, final String qName) {
		onText(tagName(localName, qName), texts.pop().toString());
	}

	private static String tagName(final String localName, final String qName) {
		return localName == null || localName.isEmpty() ? qName : localName;
	}
}

package bratenia.ccma.model.compound.album;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.SortedMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An album file: the XML element {@code album} that holds the blocks of a reference compound's album, each an
 * element in the namespace of its format: the version ({@code albumVersionInfo}), the compound's profile
 * ({@code compoundProfile}), the template ({@code template}) and one {@code pHData} block per pH snapshot, known
 * by its {@code pHID}. The blocks are handed out as text, each with its namespace, for the album's rule sets.
 */
public final class Album
{
    private static final String ROOT = "album";

    private String version = null;
    private String profile = null;
    private String template = null;
    private final SortedMap<Integer, String> snapshots = Maps.newTreeMap();

    private Album()
    {
    }

    /**
     * @param path an album file.
     * @return the album.
     * @throws IOException if the file cannot be read or is not an album.
     */
    public static Album read(Path path) throws IOException
    {
        Document document;
        try (InputStream in = Files.newInputStream(path))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness gives elements a local name. Without it getLocalName returns
            // null, and the root check below would reject every file.
            factory.setNamespaceAware(true);
            // Secure processing puts the parser's limits on entity expansion and similar resources
            // in force for this parse.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors, and throws only on fatal
            // ones, which the catch below wraps.
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(in);
        }
        catch (IOException e)
        {
            // Read failures keep their own IOException; only parser and configuration errors are
            // wrapped below.
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("not an XML file: " + path, e);
        }

        Element root = document.getDocumentElement();
        // Only the local name is checked, so an album root in any namespace is accepted.
        if (!ROOT.equals(root.getLocalName()))
        {
            throw new IOException("not an album: " + path);
        }
        Album album = new Album();
        // Only element children count; text, comments and processing instructions between blocks
        // are skipped.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
            {
                album.addBlock((Element) node);
            }
        }
        return album;
    }

    private void addBlock(Element block) throws IOException
    {
        String text = toText(block);
        // String.valueOf turns a null local name into the text "null", which falls through to the
        // unknown-block error.
        switch (String.valueOf(block.getLocalName()))
        {
            case "albumVersionInfo":
                // A repeated block replaces the earlier one, and the last one in the file wins;
                // the same holds for a repeated pHID.
                version = text;
                break;
            case "compoundProfile":
                profile = text;
                break;
            case "template":
                template = text;
                break;
            case "pHData":
                try
                {
                    // A missing pHID reads as an empty string and fails to parse, as does a
                    // non-number. Whitespace is trimmed, so " 7 " becomes 7.
                    snapshots.put(Integer.valueOf(block.getAttribute("pHID").trim()), text);
                }
                catch (NumberFormatException e)
                {
                    throw new IOException("pHData without a numeric pHID", e);
                }
                break;
            default:
                // Any other element fails the whole read.
                throw new IOException("unknown album block: " + block.getTagName());
        }
    }

    private static String toText(Element block) throws IOException
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without the declaration each block comes out as a fragment, not a standalone
            // document with a prolog.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter text = new StringWriter();
            transformer.transform(new DOMSource(block), new StreamResult(text));
            return text.toString();
        }
        catch (Exception e)
        {
            throw new IOException("cannot copy an album block", e);
        }
    }

    public boolean hasVersion()
    {
        return version != null;
    }

    /**
     * @param payload receives the text of the version block.
     * @return true if the album has one.
     */
    public boolean readVersion(StringBuffer payload)
    {
        return copy(version, payload);
    }

    public boolean hasProfile()
    {
        return profile != null;
    }

    /**
     * @param payload receives the text of the profile block.
     * @return true if the album has one.
     */
    public boolean readProfile(StringBuffer payload)
    {
        return copy(profile, payload);
    }

    public boolean hasTemplate()
    {
        return template != null;
    }

    /**
     * @param payload receives the text of the template block.
     * @return true if the album has one.
     */
    public boolean readTemplate(StringBuffer payload)
    {
        return copy(template, payload);
    }

    /** @return the identifiers of the album's pH snapshots, in ascending order. */
    public Set<Integer> getPHSnapShotIDs()
    {
        // Returns a copy in ascending order, so the caller cannot change the album's snapshots.
        return ImmutableSortedSet.copyOf(snapshots.keySet());
    }

    /**
     * @param pHSnapShotID a snapshot's identifier.
     * @param payload receives the text of its pHData block.
     * @return true if the album has a snapshot of that identifier.
     */
    public boolean readPHSnapShot(int pHSnapShotID, StringBuffer payload)
    {
        // The int is boxed for the lookup. An unknown identifier gives null, which leaves the
        // payload untouched and returns false.
        return copy(snapshots.get(pHSnapShotID), payload);
    }

    private static boolean copy(String block, StringBuffer payload)
    {
        if (block != null)
        {
            // Appends, so any text already in the payload is kept ahead of the block.
            payload.append(block);
        }
        return block != null;
    }
}

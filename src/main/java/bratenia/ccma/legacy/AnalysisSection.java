package bratenia.ccma.legacy;

import bratenia.ccma.compound.Library2;
import bratenia.ccma.compound.LibraryFile;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * The analysis of a legacy cnx file: the compound library that it was made with, read from its entry
 * {@value #ENTRY} in the deprecated library format, through {@link LibraryFile#readLibrary(InputStream)}. The entry
 * holds the library's libraryInfo element and its compound elements under one root:
 * <pre>
 * &lt;library xmlns="bratenia:oddjob:library:1"&gt;
 *     &lt;libraryInfo libraryID="..."&gt;...&lt;/libraryInfo&gt;
 *     &lt;compound compoundID="1"&gt;...&lt;/compound&gt;
 * &lt;/library&gt;
 * </pre>
 */
final class AnalysisSection implements LegacyCnxFile.Disposable {
    static final String ENTRY = "analysis.xml";
    
    private Library2 library;
    
    /**
     * Reads the analysis' library of the given file.
     * @param source the file
     * @throws SAXException if the entry is missing or its library can't be read
     */
    AnalysisSection(final LegacyCnxFile source) throws SAXException {
        try (InputStream in = source.getReader().openEntry(ENTRY)) {
            library = LibraryFile.readLibrary(in);
        } catch (final IOException ex) {
            throw new SAXException("Couldn't read " + ENTRY, ex);
        }
        if (library == null) {
            throw new SAXException("Couldn't read the library in " + ENTRY);
        }
    }
    
    /**
     * @return the library that the analysis was made with, or null once disposed
     */
    Library2 getLibrary() {
        return library;
    }
    
    @Override
    public void dispose() {
        library = null;
    }
}

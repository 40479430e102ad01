package bratenia.ccma.legacy;

import bratenia.utils.persist.SaxTagHandler;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * The user concentrations of a legacy cnx file, read from its entry {@value #ENTRY}:
 * <pre>
 * &lt;concentrations&gt;
 *     &lt;concentration compoundID="1"&gt;2.5&lt;/concentration&gt;
 * &lt;/concentrations&gt;
 * </pre>
 * Each concentration is in mM and belongs to the compound of that id in the analysis' library
 * (see {@link AnalysisSection}).
 */
final class ConcentrationSection implements LegacyCnxFile.Disposable {
    static final String ENTRY = "concentrations.xml";
    
    private final StagedMap<Long, Double> records = new StagedMap<Long, Double>();
    
    /**
     * Reads the concentrations of the given file.
     * @param source the file
     * @throws SAXException if the entry is missing or can't be read
     */
    ConcentrationSection(final LegacyCnxFile source) throws SAXException {
        try (InputStream in = source.getReader().openEntry(ENTRY)) {
            new ConcentrationHandler().parse(in);
        } catch (final IOException | RuntimeException ex) {
            throw new SAXException("Couldn't read " + ENTRY, ex);
        }
        records.commit();
    }
    
    /**
     * @return the concentrations in mM by legacy compound id
     */
    StagedMap<Long, Double> getRecords() {
        return records;
    }
    
    @Override
    public void dispose() {
        records.clear();
    }
    
    private class ConcentrationHandler extends SaxTagHandler {
        private Long compoundId = null;
        
        @Override
        public void onTag(String tagName) {
            compoundId = null;
        }
        
        @Override
        public void onAttribute(String tagName, String attName, String attVal) {
            if ("concentration".equals(tagName) && "compoundID".equals(attName)) {
                compoundId = Long.valueOf(attVal);
            }
        }
        
        @Override
        public void onText(String tagName, String chars) throws SAXException {
            if ("concentration".equals(tagName)) {
                if (compoundId == null) {
                    throw new SAXException("concentration without compoundID");
                }
                records.put(compoundId, Double.valueOf(chars.trim()));
            }
        }
    }
}

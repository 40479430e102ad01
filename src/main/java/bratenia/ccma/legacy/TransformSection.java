package bratenia.ccma.legacy;

import bratenia.ccma.compound.PeakIdentifier;
import bratenia.utils.persist.SaxTagHandler;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * The user transforms of a legacy cnx file, read from its entry {@value #ENTRY}:
 * <pre>
 * &lt;transforms&gt;
 *     &lt;transform compoundID="1" clusterID="0"&gt;0.01&lt;/transform&gt;
 * &lt;/transforms&gt;
 * </pre>
 * Each transform is in ppm and belongs to the cluster of that id in the compound of that id in the analysis'
 * library (see {@link AnalysisSection}).
 */
final class TransformSection implements LegacyCnxFile.Disposable {
    static final String ENTRY = "transforms.xml";
    
    private final StagedMap<PeakIdentifier, Double> records = new StagedMap<PeakIdentifier, Double>();
    
    /**
     * Reads the transforms of the given file.
     * @param source the file
     * @throws SAXException if the entry is missing or can't be read
     */
    TransformSection(final LegacyCnxFile source) throws SAXException {
        try (InputStream in = source.getReader().openEntry(ENTRY)) {
            new TransformHandler().parse(in);
        } catch (final IOException | RuntimeException ex) {
            throw new SAXException("Couldn't read " + ENTRY, ex);
        }
        records.commit();
    }
    
    /**
     * @return the transforms in ppm by cluster level peak identifier
     */
    StagedMap<PeakIdentifier, Double> getRecords() {
        return records;
    }
    
    @Override
    public void dispose() {
        records.clear();
    }
    
    private class TransformHandler extends SaxTagHandler {
        private Long compoundId = null;
        private Integer clusterId = null;
        
        @Override
        public void onTag(String tagName) {
            compoundId = null;
            clusterId = null;
        }
        
        @Override
        public void onAttribute(String tagName, String attName, String attVal) {
            if ("transform".equals(tagName)) {
                if ("compoundID".equals(attName)) {
                    compoundId = Long.valueOf(attVal);
                } else if ("clusterID".equals(attName)) {
                    clusterId = Integer.valueOf(attVal);
                }
            }
        }
        
        @Override
        public void onText(String tagName, String chars) throws SAXException {
            if ("transform".equals(tagName)) {
                if ((compoundId == null) || (clusterId == null)) {
                    throw new SAXException("transform without compoundID or clusterID");
                }
                records.put(new PeakIdentifier(compoundId, clusterId), Double.valueOf(chars.trim()));
            }
        }
    }
}

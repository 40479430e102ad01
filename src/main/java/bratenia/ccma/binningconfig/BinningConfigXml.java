/*
 * Maps a binning configuration to XML and back: addRuleInstances tells a Digester which builder
 * setter to call for each element under the root, and write emits the same element names from a
 * BinningConfig. One of standard, targeted or custom names the method, followed by one exclude per
 * excluded region, then targetLine and normalization.
 */
package bratenia.ccma.binningconfig;

import bratenia.ccma.binning.BinningConfig;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.ImmutableMap;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * The XML of a spectral binning configuration: the method (standard bins of a size over a range, the clusters of a
 * compound set, or a bin definition file), the excluded regions, the line binned and the normalization. The rules call
 * the setters of {@link bratenia.ccma.binning.builder.BinningConfigBuilder}; {@link #write} writes what they read.
 */
public class BinningConfigXml extends RuleSetBase
{
    private static final String NAMESPACE = "bratenia:oddjob:binningconfig:1";
    private static final String ROOT = "binningConfig";

    @Override
    public void addRuleInstances(Digester digester)
    {
        // The four parameters are the text of size, rangeLower and rangeUpper and the byNumber
        // attribute; Digester makes the call when the standard element ends.
        digester.addCallMethod(ROOT + "/standard", "setStandardMethod", 4,
            new Class[] {String.class, String.class, String.class, Boolean.class});
        digester.addCallParam(ROOT + "/standard/size", 0);
        digester.addCallParam(ROOT + "/standard/rangeLower", 1);
        digester.addCallParam(ROOT + "/standard/rangeUpper", 2);
        digester.addCallParam(ROOT + "/standard", 3, "byNumber");
        // With zero parameters Digester passes the element's body text as the single argument: the
        // compound set's UUID here, the bin definition file's path for custom.
        digester.addCallMethod(ROOT + "/targeted", "setTargettedMethod", 0);
        digester.addCallMethod(ROOT + "/custom", "setCustomMethod", 0);
        digester.addCallMethod(ROOT + "/exclude", "addExcludeRegion", 2);
        digester.addCallParam(ROOT + "/exclude", 0, "lower");
        digester.addCallParam(ROOT + "/exclude", 1, "upper");
        digester.addCallMethod(ROOT + "/targetLine", "setTargetLine", 0);
        digester.addCallMethod(ROOT + "/normalization", "setNormalization", 0);
    }

    @Override
    public String getNamespaceURI()
    {
        return NAMESPACE;
    }

    /**
     * @param writer the target
     * @param config the configuration written
     */
    public static void write(ObjectWriter writer, BinningConfig config)
    {
        writer.startElementWithAttributes(ROOT, ImmutableMap.of("xmlns", NAMESPACE));
        switch (config.getMethod())
        {
            case STANDARD:
                // For a size of 0.04 over 0.5 to 10.0 this writes size 0.04, rangeLower 0.5 and
                // rangeUpper 10.0, as Double.toString gives them.
                writer.startElementWithAttributes("standard", ImmutableMap.of("byNumber", config.getByNumber()));
                writer.writeElement("size", null, Double.toString(config.getSize()));
                writer.writeElement("rangeLower", null, Double.toString(config.getRange().lowerBound()));
                writer.writeElement("rangeUpper", null, Double.toString(config.getRange().upperBound()));
                writer.endElement("standard");
                break;
            case TARGETED:
                writer.writeElement("targeted", null, config.getCsetUuid().toString());
                break;
            // Every method other than STANDARD and TARGETED is written as custom.
            default:
                writer.writeElement("custom", null, config.getBinDefFile().toString());
                break;
        }
        for (DoubleRange region : config.getExcludeRegions())
        {
            // Bounds go in attributes with no body, matching the lower and upper attribute
            // parameters of the exclude rule.
            writer.writeElement("exclude", ImmutableMap.of("lower", region.lowerBound(), "upper", region.upperBound()),
                null);
        }
        // Written as enum constant names; reading them back depends on each constant keeping that
        // name.
        writer.writeElement("targetLine", null, config.getTargetLine().name());
        writer.writeElement("normalization", null, config.getNormalization().name());
        writer.endElement(ROOT);
    }
}

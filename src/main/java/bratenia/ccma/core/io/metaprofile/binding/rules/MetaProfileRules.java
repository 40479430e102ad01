/*
 * Reads and writes the metaprofile XML. On reading, Digester rules turn each child element of a
 * compound into a call on the builder, passing the element's text and attributes as arguments, and
 * the compound's commit comes last. writeMetaProfile writes the same element and attribute names
 * that the rules match, so its output can be read back through those rules.
 */
package bratenia.ccma.core.io.metaprofile.binding.rules;

import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.utils.ColorUtils;
import bratenia.utils.persist.ObjectWriter;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * The XML of a metaprofile: one compound element for each compound that the metaprofile knows, holding the
 * compound's key, fit style, concentration, cluster transforms and annotations. The rules call the setters of
 * {@link bratenia.ccma.metaprofile.binding.MetaProfileBuilder}; {@link #writeMetaProfile} writes what they read.
 */
public class MetaProfileRules extends RuleSetBase
{
    /**
     * The writer sets this as the root's xmlns, and getNamespaceURI returns it, so the rules match
     * only elements in this namespace.
     */
    private static final String NAMESPACE = "bratenia:oddjob:metaprofile:1";
    /**
     * Patterns are rooted at metaProfile, so only compound elements directly under the root, and
     * their direct children, match.
     */
    private static final String COMPOUND = "metaProfile/compound";

    @Override
    public void addRuleInstances(Digester digester)
    {
        // A parameter count of 0 passes the element's body text as the one argument.
        digester.addCallMethod(COMPOUND + "/uuid", "setUUID", 0);
        digester.addCallMethod(COMPOUND + "/lastSaveDateMs", "setLastSaveDateMs", 0);
        digester.addCallMethod(COMPOUND + "/backupName", "setBackupName", 0);
        digester.addCallMethod(COMPOUND + "/fitStyle", "setFitStyle", 0);
        // Argument 0 is the body text, the value in mM, and argument 1 the isDefault attribute,
        // matching what the writer emits.
        digester.addCallMethod(COMPOUND + "/concentrationMM", "setConcentrationMM", 2);
        digester.addCallParam(COMPOUND + "/concentrationMM", 0);
        digester.addCallParam(COMPOUND + "/concentrationMM", 1, "isDefault");
        digester.addCallMethod(COMPOUND + "/transformPPM", "addTransformPPM", 3);
        digester.addCallParam(COMPOUND + "/transformPPM", 0);
        digester.addCallParam(COMPOUND + "/transformPPM", 1, "index");
        digester.addCallParam(COMPOUND + "/transformPPM", 2, "isDefault");
        // These calls take no arguments: an empty starred or pinned element sets its annotation
        // just by being present.
        digester.addCallMethod(COMPOUND + "/starred", "addStarAnnotation");
        digester.addCallMethod(COMPOUND + "/pinned", "addPinnedAnnotation");
        digester.addCallMethod(COMPOUND + "/displayColor", "addDisplayColor", 0);
        // Digester fires a call rule at its element's end, and a compound ends after its children,
        // so the commit follows every setter call above.
        digester.addCallMethod(COMPOUND, "commitCompound");
    }

    @Override
    public String getNamespaceURI()
    {
        return NAMESPACE;
    }

    public static void writeMetaProfile(ObjectWriter writer, MetaProfile metaProfile)
    {
        writer.startElementWithAttributes("metaProfile", ImmutableMap.of("xmlns", NAMESPACE));
        for (Object concept : metaProfile.getConcepts())
        {
            final CompoundKey key = (CompoundKey) concept;
            writer.startElement("compound");
            writer.writeElement("uuid", null, key.getUuid().toString());
            // The key's serial is written under the name lastSaveDateMs, which setLastSaveDateMs
            // reads back.
            writer.writeElement("lastSaveDateMs", null, Long.toString(key.getSerial()));
            writer.writeElement("backupName", null, key.getName());
            writer.writeElement("fitStyle", null, metaProfile.getFitStyle(key).getName());
            // Without a concentration no concentrationMM is written, so setConcentrationMM is not
            // called for that compound on reading.
            if (metaProfile.hasConcentration(key))
            {
                final Concentration concentration = metaProfile.getConcentration(key);
                writer.writeElement("concentrationMM", ImmutableMap.of("isDefault", concentration.isFlagged()),
                    Double.toString(concentration.getValue()));
            }
            // One transformPPM per cluster; its index attribute carries the cluster index that
            // addTransformPPM receives as its second argument.
            for (Object o : metaProfile.transformsFor(key).entrySet())
            {
                final Map.Entry entry = (Map.Entry) o;
                final TransformPpm transform = (TransformPpm) entry.getValue();
                writer.writeElement("transformPPM", ImmutableMap.of(
                    "index", ((ClusterKey) entry.getKey()).getClusterIndex(), "isDefault", transform.isDefault()),
                    Double.toString(transform.getPpm()));
            }
            final Annotations annotations = metaProfile.getAnnotations(key);
            if (annotations.isStarred())
            {
                writer.writeElement("starred", null, null);
            }
            if (annotations.isPinned())
            {
                writer.writeElement("pinned", null, null);
            }
            if (annotations.hasColor())
            {
                // The colour is written as one ARGB integer in decimal.
                writer.writeElement("displayColor", null, Integer.toString(ColorUtils.toArgb(annotations.getColor())));
            }
            writer.endElement("compound");
        }
        writer.endElement("metaProfile");
    }
}

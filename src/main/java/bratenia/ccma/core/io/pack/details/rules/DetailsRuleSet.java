package bratenia.ccma.core.io.pack.details.rules;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.pack.PackDetails;
import bratenia.utils.persist.ObjectWriter;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * The XML of a pack's {@code details.xml}: the pack's name, its seal (fingerprint) if it has one, and one entry for
 * each compound file, naming the compound's key and the file. The rules call the setters of
 * {@link bratenia.ccma.pack.details.DetailsBuilder}; {@link #writeDetails} writes what they read.
 */
public class DetailsRuleSet extends RuleSetBase
{
    private static final String NAMESPACE = "bratenia:oddjob:packdetails:1";
    private static final String ROOT = "packDetails";

    @Override
    public void addRuleInstances(Digester digester)
    {
        digester.addCallMethod(ROOT + "/name", "setName", 0);
        digester.addCallMethod(ROOT + "/seal", "setSeal", 0);
        digester.addCallMethod(ROOT + "/entry", "addEntry", 4);
        digester.addCallParam(ROOT + "/entry", 0, "uuid");
        digester.addCallParam(ROOT + "/entry", 1, "timestamp");
        digester.addCallParam(ROOT + "/entry", 2, "name");
        digester.addCallParam(ROOT + "/entry", 3);
    }

    @Override
    public String getNamespaceURI()
    {
        return NAMESPACE;
    }

    public static void writeDetails(ObjectWriter writer, PackDetails details)
    {
        writer.startElementWithAttributes(ROOT, ImmutableMap.of("xmlns", NAMESPACE));
        writer.writeElement("name", null, details.getName());
        if (details.getSeal() != null)
        {
            writer.writeElement("seal", null, details.getSeal().toString());
        }
        for (Object o : details.getEntries().entrySet())
        {
            final Map.Entry entry = (Map.Entry) o;
            final CompoundKey key = (CompoundKey) entry.getKey();
            writer.writeElement("entry", ImmutableMap.of("uuid", key.getUuid(), "timestamp", key.getSerial(),
                "name", key.getName()), (String) entry.getValue());
        }
        writer.endElement(ROOT);
    }
}

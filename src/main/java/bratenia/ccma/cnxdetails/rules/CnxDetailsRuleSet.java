/*
 * Reads a cnxDetails XML element into setter calls through Commons Digester, and writes the same
 * element back through an ObjectWriter. The namespace this rule set reports matches the xmlns
 * attribute that writeCnxDetails emits, so the elements it writes are matched by these rules when
 * read back.
 */
package bratenia.ccma.cnxdetails.rules;

import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.utils.persist.ObjectWriter;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

public class CnxDetailsRuleSet extends RuleSetBase
{

    @Override
    public void addRuleInstances(Digester digester)
    {
        // A parameter count of 0 passes the element's body text as the setter's only argument.
        digester.addCallMethod("cnxDetails/cnxVersion", "setCNXVersion", 0);
        digester.addCallMethod("cnxDetails/cnxCreator", "setCNXCreator", 0);
        digester.addCallMethod("cnxDetails/creationDateMs", "setCreationDateMs", 0);
        // Both fidSourceUID and nmrFileType feed setNMRFiletype, so either element name sets the
        // file type.
        digester.addCallMethod("cnxDetails/fidSourceUID", "setNMRFiletype", 0);
        digester.addCallMethod("cnxDetails/nmrFileType", "setNMRFiletype", 0);
        digester.addCallMethod("cnxDetails/conversionLog", "setConversionLog", 0);
    }

    @Override
    public String getNamespaceURI()
    {
        return "bratenia:oddjob:cnxdetails:1";
    }

    public static final void writeCnxDetails(ObjectWriter writer, CnxDetails details)
    {
        // Both arguments are required; a null writer or details object is rejected before anything
        // is written.
        if (writer == null || details == null) {
            throw new IllegalArgumentException("recieved null params!");
        }

        Map<String, String> attributes = Maps.newHashMap();
        attributes.put("xmlns", "bratenia:oddjob:cnxdetails:1");
        writer.startElementWithAttributes("cnxDetails", attributes);
        attributes.clear();

        // The version written is the fixed value 7, not a value taken from details.
        writer.writeElement("cnxVersion", null, Integer.toString(7));
        writer.writeElement("cnxCreator", null, details.getCreator());
        writer.writeElement("creationDateMs", null, Long.toString(details.getTimestamp()));
        FidSource type = details.getType();
        // The file type is written with both its code and its string form.
        writer.writeElement("nmrFileType", null, type.getCode(), type.toString());
        writer.writeElement("conversionLog", null, details.getConversionLog());

        writer.endElement("cnxDetails");
    }

}

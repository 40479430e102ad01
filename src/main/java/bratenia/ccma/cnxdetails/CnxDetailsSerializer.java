/*
 * Connects the generic ParsingAgent hooks to CnxDetails: convert runs input through a fresh
 * CnxDetailsBuilder and rule set, and write hands the object to the rule set's writer.
 */
package bratenia.ccma.cnxdetails;

import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.cnxdetails.rules.CnxDetailsRuleSet;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

public class CnxDetailsSerializer extends ParsingAgent
{
    public CnxDetails parse(Object source)
    {
        if (source == null) {
            throw new IllegalArgumentException("null input received");
        }
        CnxDetailsRuleSet rules = new CnxDetailsRuleSet();
        CnxDetailsBuilder builder = new CnxDetailsBuilder();
        CnxDetails details = null;
        // Null comes back both when the inherited parse reports failure and when the builder
        // rejects its fields.
        if (parse(source, builder, rules)) {
            details = builder.getCNXDetails();
        }
        return details;
    }

    public void serialize(ObjectWriter writer, CnxDetails object)
    {
        if (writer == null || object == null) {
            throw new IllegalArgumentException("received null params");
        }
        CnxDetailsRuleSet.writeCnxDetails(writer, object);
    }

    @Override
    public void write(ObjectWriter writer, Object object)
    {
        // An object that is not a CnxDetails fails this cast with ClassCastException before any
        // null check.
        serialize(writer, (CnxDetails) object);
    }

    @Override
    public Object convert(Object result)
    {
        return parse(result);
    }
}

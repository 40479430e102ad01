package bratenia.ccma.pack.details;

import bratenia.ccma.pack.PackDetails;
import bratenia.ccma.core.io.pack.details.rules.DetailsRuleSet;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

import com.google.common.base.Preconditions;

/**
 * Helper class for parsing PackDetails XML.
 */
public final class DetailsReader extends ParsingAgent {




    /**
     * Parse a PackDetails instance from the given input.
     *
     * @param in the input to parse
     * @return instance, or null in case of errors.
     */
    public PackDetails parse(Object in) {

        // A null input throws, while malformed input or a builder that is not valid yields null.
        Preconditions.checkNotNull(in);
        
        DetailsRuleSet digesterRules = new DetailsRuleSet();

        PackDetails result = null;

        DetailsBuilder builder = new DetailsBuilder();

        if (parse(in, builder, digesterRules)) {

            if (builder.isValid()) {

                result = builder.getDetails();

            }

        }

        return result;

    }

    /**
     * Serialize the given PackDetails instance to the given writer.
     *
     * @param writer the target writer
     * @param details the details to write
     */
    public void writeDetails(ObjectWriter writer, PackDetails details) {

        // Nulls are rejected here before reaching DetailsRuleSet.
        if (null == writer || null == details) {

            throw new IllegalArgumentException("received null params");

        } else {

            DetailsRuleSet.writeDetails(writer, details);

        }

    }
    
    
    

    @Override
    public void write(ObjectWriter aWriter, Object anObject) {
        // anObject must be a PackDetails; anything else fails the cast.
        writeDetails(aWriter, (PackDetails)anObject);
    }

    @Override
    public Object convert(Object anXmlRef)  {
        // Same contract as parse, so callers of convert must handle a null result.
        return parse(anXmlRef);
    }


}

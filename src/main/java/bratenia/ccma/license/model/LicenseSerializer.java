/*
 * Parses and writes License objects for the generic persistence layer. Parsing fills a
 * LicenseBuilder through LicenseRuleSet and builds from it, and writing goes through
 * LicenseRuleSet only for the listed key versions.
 */
package bratenia.ccma.license.model;

import bratenia.ccma.license2.LicenseRuleSet;
import bratenia.ccma.app.model.license.License;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

public final class LicenseSerializer extends ParsingAgent
{
    /*
     * License Parser Interface
     */

    public License parse(Object source)
    {
        if (null == source) {
            throw new IllegalArgumentException();
        }

        License license = null;
        LicenseBuilder builder = new LicenseBuilder();
        // When the inherited parse returns false, build is skipped and null is returned without
        // running the builder's validation.
        if (parse(source, builder, new LicenseRuleSet())) {
            license = builder.build();
        }

        return license;
    }

    public void serialize(ObjectWriter writer, License objectToSerialize)
    {
        if (null == writer || null == objectToSerialize) {
            throw new IllegalArgumentException();
        }

        // Key versions ONE to ELEVEN all share the same writer; any other value falls to default
        // and nothing is written, with no error.
        switch (objectToSerialize.getKeyVersion()) {
            case ONE:
            case TWO:
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:
            case SEVEN:
            case EIGHT:
            case NINE:
            case TEN:
            case ELEVEN:
                LicenseRuleSet.writeLicense(writer, objectToSerialize);
                break;
            default:
                break;
        }
    }

    @Override
    public void write(ObjectWriter writer, Object objectToSerialize)
    {
        serialize(writer, (License) objectToSerialize);
    }

    @Override
    public Object convert(Object valueAsString)
    {
        return parse(valueAsString);
    }

}

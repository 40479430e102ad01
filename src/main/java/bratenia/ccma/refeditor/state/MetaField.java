package bratenia.ccma.refeditor.state;

import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.metacompound.binding.MetaCompoundBuilder;
import bratenia.ccma.refeditor.Messages;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.Collection;
import java.util.Map;

/**
 * The fields of a reference compound's metadata as the Reference Editor edits them: each as text, a list field
 * with one entry per line. Each field hands its text to the {@link MetaCompoundBuilder} setter of its tag.
 */
public enum MetaField
{
    CCID(Messages.fieldCcidName$, false),
    COMMON_NAME(Messages.fieldCommonNameName$, false),
    IUPAC_NAME(Messages.fieldIupacNameName$, false),
    ALTERNATE_NAMES(Messages.fieldAlternateNamesName$, true),
    STRUCTURE_FILE(Messages.fieldStructureFileName$, false),
    FORMULA(Messages.fieldFormulaName$, false),
    WEIGHT(Messages.fieldWeightName$, false),
    PRIMARY_CAS(Messages.fieldPrimaryCasName$, false),
    ALTERNATE_CAS(Messages.fieldAlternateCasName$, true),
    EXTERNAL_REFERENCES(Messages.fieldExternalReferencesName$, true),
    INCHI_KEY(Messages.fieldInchiKeyName$, false),
    INCHI_STRING(Messages.fieldInchiStringName$, false),
    SMILES(Messages.fieldSmilesName$, false),
    ADDITIONAL_INFO(Messages.fieldAdditionalInfoName$, true),
    /** "true" for a compound that ships with the suite. */
    SYSTEM(Messages.fieldSystemName$, false);

    private static final Joiner LINES = Joiner.on('\n');

    private final String displayName;
    private final boolean multiLine;

    private MetaField(String displayName, boolean multiLine)
    {
        this.displayName = displayName;
        this.multiLine = multiLine;
    }

    /** @return the field's name as the user sees it. */
    public String getDisplayName()
    {
        return displayName;
    }

    /** @return true if the field holds a list, one entry per line. */
    public boolean isMultiLine()
    {
        return multiLine;
    }

    /**
     * @param context a compound's metadata.
     * @return this field of it, as text.
     */
    public String format(Context context)
    {
        switch (this)
        {
            case CCID: return Long.toString(context.getCcid());
            case COMMON_NAME: return context.getCommonName();
            case IUPAC_NAME: return context.getIupacName();
            case ALTERNATE_NAMES: return LINES.join((Collection) context.getAlternateNames());
            case STRUCTURE_FILE: return context.getStructureFile();
            case FORMULA: return context.getMolecularFormula();
            case WEIGHT: return context.getMolecularWeight().isUnknown() ? ""
                : Double.toString(context.getMolecularWeight().getValue());
            case PRIMARY_CAS: return context.getPrimaryCasNumber();
            case ALTERNATE_CAS: return LINES.join((Collection) context.getAlternateCasNumbers());
            case EXTERNAL_REFERENCES: return LINES.withKeyValueSeparator('=').join((Map) context.getExternalReferences());
            case INCHI_KEY: return context.getInchiKey();
            case INCHI_STRING: return context.getInchiString();
            case SMILES: return context.getSmilesCode();
            case ADDITIONAL_INFO: return LINES.withKeyValueSeparator('=').join((Map) context.getAdditionalInfo());
            default: return Boolean.toString(context.isSystem());
        }
    }

    /**
     * Hands this field's text to the builder; a list field hands each of its non-blank lines.
     *
     * @param builder the builder of the metadata.
     * @param text the field's text.
     */
    void apply(MetaCompoundBuilder builder, String text)
    {
        switch (this)
        {
            case CCID: builder.setCCID(text.trim()); break;
            case COMMON_NAME: builder.setCommonName(text.trim()); break;
            case IUPAC_NAME: builder.setIupacName(text.trim()); break;
            case STRUCTURE_FILE: builder.setStructureFile(text.trim()); break;
            case FORMULA: builder.setMolecularFormula(text.trim()); break;
            case WEIGHT: builder.setMolecularWeight(text.trim()); break;
            case PRIMARY_CAS: builder.setPrimaryCasNumber(text.trim()); break;
            case INCHI_KEY: builder.setInchiKey(text.trim()); break;
            case INCHI_STRING: builder.setInchiString(text.trim()); break;
            case SMILES: builder.setSmilesCode(text.trim()); break;
            case SYSTEM: builder.setIsSystem(text.trim()); break;
            default:
                for (String line : Splitter.on('\n').trimResults().omitEmptyStrings().split(text))
                {
                    applyLine(builder, line);
                }
        }
    }

    private void applyLine(MetaCompoundBuilder builder, String line)
    {
        int equals = line.indexOf('=');
        String name = equals < 0 ? line : line.substring(0, equals).trim();
        String value = equals < 0 ? "" : line.substring(equals + 1).trim();
        switch (this)
        {
            case ALTERNATE_NAMES: builder.addAlternateName(line); break;
            case ALTERNATE_CAS: builder.addAlternateCasNumber(line); break;
            case EXTERNAL_REFERENCES: builder.addExternalReference(name, value); break;
            default: builder.addAdditionalInfo(name, value); break;
        }
    }
}

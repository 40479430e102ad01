/*
 * Defines both directions of the meta-compound XML format. addRuleInstances registers Digester
 * rules that call a builder method for each element path under metaCompound, taking arguments from
 * element text or attributes. writeCompound emits a Context through ObjectWriter using the same
 * element names, with the xmlns value equal to getNamespaceURI. The writer leaves out optional
 * elements whose values are empty, so reading the result back leaves the builder's defaults for
 * them. The writer also stores the ExternalDb index rather than the name in the type attribute, so
 * that index text is what ExternalDb.parse receives on read.
 */
package bratenia.ccma.metacompound.binding.rules;

import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.core.data.compound.ExternalDb;
import bratenia.utils.persist.ObjectWriter;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

public class MetaCompoundRules extends RuleSetBase
{
    @Override
    public void addRuleInstances(final Digester digester)
    {
        //
        // Couple the PathMatch to the cardinal method in MetaCompoundBuilder obj
        // that accepts appropriate parameters.
        //
        final String rootString = "metaCompound";
        // A parameter count of 1 together with addCallParam on an attribute means the root's
        // isSystem attribute is the single argument; when the attribute is absent the value is
        // null, which setIsSystem turns into false.
        digester.addCallMethod(rootString, "setIsSystem", 1);
        digester.addCallParam(rootString, 0, "isSystem");

        final String ccidString = "metaCompound/ccid";
        // A parameter count of 0 makes Digester pass the element's body text as the single
        // argument.
        digester.addCallMethod(ccidString, "setCCID", 0);
        
        final String commonNameString = "metaCompound/names/common";
        digester.addCallMethod(commonNameString, "setCommonName", 0);
        
        final String iupacNameString = "metaCompound/names/iupac";
        digester.addCallMethod(iupacNameString, "setIupacName", 0);
                        
        final String alternateNameString = "metaCompound/names/alternate";
        digester.addCallMethod(alternateNameString, "addAlternateName", 0);
        
        final String structureFileString = "metaCompound/structureFile";
        digester.addCallMethod(structureFileString, "setStructureFile", 0);
        
        final String molecularFormulaString = "metaCompound/molecularFormula";
        digester.addCallMethod(molecularFormulaString, "setMolecularFormula", 0);
        
        final String molecularWeightString = "metaCompound/molecularWeightU";
        digester.addCallMethod(molecularWeightString, "setMolecularWeight", 0);
        
        final String primaryCasString = "metaCompound/casRegistry/primary";
        digester.addCallMethod(primaryCasString, "setPrimaryCasNumber", 0);
        
        final String alternateCasString = "metaCompound/casRegistry/alternate";
        digester.addCallMethod(alternateCasString, "addAlternateCasNumber", 0);
        
        final String refString = "metaCompound/externalReferences/externalDbRef";
        // Both arguments come from attributes of externalDbRef: index 0 from type and index 1 from
        // id.
        digester.addCallMethod(refString, "addExternalReference", 2);
        digester.addCallParam(refString, 0, "type");
        digester.addCallParam(refString, 1, "id");
        
        final String inchiStringString = "metaCompound/inchi/string";
        digester.addCallMethod(inchiStringString, "setInchiString", 0);
        
        final String inchiKeyString = "metaCompound/inchi/key";
        digester.addCallMethod(inchiKeyString, "setInchiKey", 0);
                
        final String smilesString = "metaCompound/smiles";
        digester.addCallMethod(smilesString, "setSmilesCode", 0);

        final String infoString = "metaCompound/additionalInfo/info";
        digester.addCallMethod(infoString, "addAdditionalInfo", 2);
        digester.addCallParam(infoString, 0, "name");
        // With no attribute name, parameter 1 is the body text of info, so the name comes from the
        // attribute and the value from the text.
        digester.addCallParam(infoString, 1);
    }
    
    
    /**
     * Digester uses this URI to match the rules above, so it must stay equal to the xmlns value
     * written in writeCompound.
     */
    @Override
    public String getNamespaceURI()
    {
        return "bratenia:oddjob:metacompound:2";
    }


    public static void writeCompound(final ObjectWriter accessor, final Context compound)
    {
        Preconditions.checkNotNull(accessor);
        Preconditions.checkNotNull(compound);
        
        // A single map is reused for every element's attributes, so it must be cleared before each
        // use.
        final Map attributes = new HashMap();

        String namespace = "xmlns";
        String namespaceValue = "bratenia:oddjob:metacompound:2";
        String isSystem = "isSystem";
        String isSystemValue = Boolean.toString(compound.isSystem());
        attributes.put(namespace, namespaceValue);
        attributes.put(isSystem, isSystemValue);

        accessor.startElementWithAttributes("metaCompound", attributes);
        // Without this clear, xmlns and isSystem would be repeated on every child element written
        // below.
        attributes.clear();
        
        accessor.writeElement("ccid", attributes, Long.toString(compound.getCcid()));

        
        // ====== NAMES ======
        
        accessor.startElement("names");
        
        // common name (required)
        accessor.writeElement("common", attributes, compound.getCommonName());
        
        // iupac name
        if (!compound.getIupacName().isEmpty())
            accessor.writeElement("iupac", attributes, compound.getIupacName());
        
        // alternate names
        for (String alternateName : (SortedSet<String>) compound.getAlternateNames())
            accessor.writeElement("alternate", attributes, alternateName);
        
        accessor.endElement("names");
        
        // ====== END of NAMES ======
        
        
        if (!compound.getStructureFile().isEmpty())
            accessor.writeElement("structureFile", attributes, compound.getStructureFile());

        // Written unconditionally because the builder rejects a blank formula, so every valid
        // Context has one.
        accessor.writeElement("molecularFormula", attributes, compound.getMolecularFormula());
        // Double.toString round-trips through setMolecularWeight's Double.parseDouble; for
        // example, 18.015 is written as "18.015".
        accessor.writeElement("molecularWeightU", attributes, Double.toString(compound.getMolecularWeight().getValue()));

        
        // CAS Registry
        
        if (!compound.getPrimaryCasNumber().isEmpty())
        {
            // Alternate CAS numbers are written only inside this block, so they are lost when the
            // primary number is empty.
            accessor.startElement("casRegistry");
            accessor.writeElement("primary", attributes, compound.getPrimaryCasNumber());
            
            // The cast to SortedSet means alternates are written in the set's sorted order.
            for (String casAlternate : (SortedSet<String>) compound.getAlternateCasNumbers())
                accessor.writeElement("alternate", attributes, casAlternate);
    
            accessor.endElement("casRegistry");
        }
        
        // INCHI
        if (!compound.getInchiKey().isEmpty() || !compound.getInchiString().isEmpty())
        {
            // The inchi wrapper is written only when at least one of its two children has content.
            accessor.startElement("inchi");
            
            if (!compound.getInchiKey().isEmpty())
                accessor.writeElement("key", attributes, compound.getInchiKey());
            
            if (!compound.getInchiString().isEmpty())
                accessor.writeElement("string", attributes, compound.getInchiString());
            
            accessor.endElement("inchi");
        }
        
        if (!compound.getSmilesCode().isEmpty())
            accessor.writeElement("smiles", attributes, compound.getSmilesCode());

        // External References section
        
        if (!compound.getExternalReferences().isEmpty())
        {
            accessor.startElement("externalReferences");
            
            for (Map.Entry entry : (Set<Map.Entry>) compound.getExternalReferences().entrySet())
            {
                // Cleared on each entry so that the previous reference's type and id do not carry
                // over.
                attributes.clear();
                // The index number is stored, not the name; for example, an ExternalDb whose index
                // is 3 is written as type="3".
                attributes.put("type", Integer.toString(((ExternalDb) entry.getKey()).getIndex()));  // write database index number
                attributes.put("id", (String) entry.getValue());
                
                // the database name is passed along with the reference
                accessor.writeElement("externalDbRef", attributes, null, ((ExternalDb) entry.getKey()).toString());
            }
            
            accessor.endElement("externalReferences");
        }
        
        // Additional Info Section
        if (!compound.getAdditionalInfo().isEmpty())
        {
            accessor.startElement("additionalInfo");
            
            for (final Map.Entry entry : (Set<Map.Entry>) compound.getAdditionalInfo().entrySet())
            {
                // Removes the type and id left over from the external reference loop before each
                // info element is written.
                attributes.clear();
                attributes.put("name", (String) entry.getKey());
                accessor.writeElement("info", attributes, (String) entry.getValue());
            }
            
            accessor.endElement("additionalInfo");
    
            
        }
        // Closes the root that was opened with xmlns and isSystem.
        accessor.endElement("metaCompound");
    }
    
}

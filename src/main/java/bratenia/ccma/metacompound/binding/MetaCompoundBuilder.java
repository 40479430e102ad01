/*
 * Collects one compound's fields as strings, one call per value, and turns them into a Context
 * through build(). Each method is invoked by the Digester rules registered in MetaCompoundRules,
 * one call per matching XML element. build() runs validate() first and returns null instead of a
 * Context when any field fails. The collection fields start empty, but any add call with blank or
 * unparsable input sets the whole collection to null, so a single bad entry fails the entire
 * compound rather than being skipped. An instance holds one compound's state and nothing resets
 * it, so a new builder is needed per compound.
 */
package bratenia.ccma.metacompound.binding;

import bratenia.ccma.chemistry.MolecularWeight;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.core.data.compound.ExternalDb;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class MetaCompoundBuilder
{
    /**
     * Fields initialised from these null constants have no usable default, so validate() fails
     * unless input sets them.
     */
    private static final String NULL_STRING = null;
    private static final MolecularWeight NULL_MOLECULAR_WEIGHT = null;
    
    /**
     * -11 is below 1 and so fails the ccid check; setCCID reuses the same value for text that will
     * not parse.
     */
    private long ccid = -11L;
    private String commonName = NULL_STRING;
    private String iupacName = "";
    /**
     * Becomes null for good once a blank name is added, and null is what makes validate() reject
     * it.
     */
    private Set alternateNames = Sets.newHashSet();
    private String structureFile = "";
    private String molecularFormula = NULL_STRING;
    private MolecularWeight molecularWeight = NULL_MOLECULAR_WEIGHT;
    private String primaryCasNumber = "";
    private Set alternateCasNumbers = Sets.newHashSet();
    private Map externalReferences = Maps.newHashMap();
    private Map additionalInfo = Maps.newHashMap();
    
    private String inchiString = "";
    private String inchiKey = "";
    
    private String smilesCode = "";
    private boolean isSystem = false;
    
    
    /**
     * Runs every check instead of stopping at the first failure, so one bad record logs all of its
     * problems. commonName and molecularFormula must pass StringUtils2.isBlank, while the other
     * strings only need to be non-null, so an empty iupacName or smilesCode still validates.
     */
    private boolean validate()
    {
        boolean z = true;
        
        if (ccid < 1)
        {
            z = false;
            Log.logObject(" * bad ccid");
        }
        
        if (StringUtils2.isBlank(commonName))
        {
            z = false;
            Log.logObject(" * bad common name");
        }
        
        if (iupacName == null)
        {
            z = false;
            Log.logObject(" * bad iupac name");
        }
        
        if (alternateNames == null)
        {
            z = false;
            Log.logObject(" * bad alternate names");
        }
        
        if (structureFile == null)
        {
            z = false;
            Log.logObject(" * bad structure file");
        }
        
        if (StringUtils2.isBlank(molecularFormula))
        {
            z = false;
            Log.logObject(" * bad molecular formula");
        }
        
        // UNKNOWN is compared by reference, so only that exact instance is rejected here.
        if (molecularWeight == null || molecularWeight == MolecularWeight.UNKNOWN)
        {
            z = false;
            Log.logObject(" * bad molecular weight");
        }
        
        if (primaryCasNumber == null)
        {
            z = false;
            Log.logObject(" * bad primary cas number");
        }
        
        if (alternateCasNumbers == null)
        {
            z = false;
            Log.logObject(" * bad alternate cas numbers");
        }
        
        if (externalReferences == null)
        {
            z = false;
            Log.logObject(" * bad external references");
        }
        
        if (inchiKey == null)
        {
            z = false;
            Log.logObject(" * bad inchi key");
        }
        
        if (inchiString == null)
        {
            z = false;
            Log.logObject(" * bad inchi string");
        }
        
        if (smilesCode == null)
        {
            z = false;
            Log.logObject(" * bad smiles code");
        }
        
        if (additionalInfo == null)
        {
            z = false;
            Log.logObject(" * bad additional info");
        }
        
        return z;
    }
    

    //
    // calls made by RuleSet methods
    //
    
    
    public void setCCID(String ccidText)
    {
        try
        {
            // For example, "42" gives 42, while "abc" or null throws NumberFormatException and
            // falls back to -11.
            ccid = Long.parseLong(ccidText);
        }
        catch (NumberFormatException ex)
        {
            ccid = -11L;  // forces bad validation
        }
    }
    
    
    public void setCommonName(String commonName)
    {
        this.commonName = commonName;
    }
    
    
    public void setIupacName(String iupacName)
    {
        this.iupacName = iupacName;
    }
    
    
    public void addAlternateName(String name) 
    {
        // Once the set is null, later valid names are dropped too, so the compound stays invalid.
        if (alternateNames == null || StringUtils2.isBlank(name))
            alternateNames = null;
        else 
            alternateNames.add(name);
    }
    
    
    public void setStructureFile(String structureFile) 
    {
        this.structureFile = structureFile;
    }
    
    
    public void setMolecularFormula(String molecularFormula) 
    {
        this.molecularFormula = molecularFormula;
    }
    
    
    public void setMolecularWeight(String weightText) 
    {
        // Unlike setCCID, this does not catch the exception: unparsable text throws
        // NumberFormatException, null throws NullPointerException, and either one propagates to
        // the caller.
        molecularWeight = new MolecularWeight(Double.parseDouble(weightText));
    }
    
    
    public void setPrimaryCasNumber(String primaryCasNumber) 
    {
        this.primaryCasNumber = primaryCasNumber;
    }
    
    
    public void addAlternateCasNumber(String casNumber) 
    {
        if (alternateCasNumbers == null || StringUtils2.isBlank(casNumber))
            alternateCasNumbers = null;
        else 
            alternateCasNumbers.add(casNumber);
    }
    
    
    public void addExternalReference(String type, String id) 
    {
        // A blank type or id, or an earlier failure, nulls the map, which fails validate().
        if (externalReferences == null || StringUtils2.isBlank(id) || StringUtils2.isBlank(type))
            externalReferences = null;
        else {
            // An unparsable type is rethrown as an exception so that the single catch handles it
            // the same way as any Throwable from ExternalDb.parse.
            try {
                ExternalDb externalDb = ExternalDb.parse(type);
                
                if (externalDb == null)
                    throw new UnsupportedOperationException("unable to parse ExternalDB: " + type);
                
                // A second reference with the same ExternalDb replaces the earlier id.
                externalReferences.put(externalDb, id);
            }
            catch (Throwable ex) {
                externalReferences = null;
            }
        }
    }
    
    
    public void addAdditionalInfo(String name, String value) 
    {
        // A blank name is logged with the compound's common name, and the map is nulled so that
        // build() returns null.
        if (additionalInfo == null || StringUtils2.isBlank(name)) {
            Log.logObject("ERROR: found unparseable additional info in: " + commonName);
            additionalInfo = null;
        }
        else {
            // The stripped and trimmed value only decides whether the entry is kept; the raw value
            // is what gets stored.
            String strippedValue = StringUtils2.stripHtml(value).trim();
            
            if (!StringUtils2.isBlank(strippedValue))
                additionalInfo.put(name, value);
        }
    }
    
    
    public void setInchiKey(String inchiKey) 
    {
        this.inchiKey = inchiKey;
    }
    
    
    public void setInchiString(String inchiString) 
    {
        this.inchiString = inchiString;
    }
    
    
    public void setSmilesCode(String smilesCode) 
    {
        this.smilesCode = smilesCode;
    }
    
    
    public void setIsSystem(String value)
    {
        // Only "true", in any letter case, gives true; a missing attribute (null) or any other
        // text gives false.
        isSystem = Boolean.parseBoolean(value);
    }
    
    
    /**
     * Callers must handle a null result, which means at least one " * bad ..." line was logged by
     * validate().
     */
    public Context build()
    {
        if (!validate())
            return null;
        else
            return Context.create(Long.valueOf(ccid), 
                       commonName,
                       iupacName,
                       alternateNames,
                       structureFile,
                       molecularFormula,
                       molecularWeight,
                       primaryCasNumber,
                       alternateCasNumbers,
                       externalReferences,
                       inchiKey,
                       inchiString,
                       smilesCode,
                       additionalInfo,
                       isSystem);
    }

}

/*
 * Reads a MetaProfile from a parsed object and writes one back out. Each parse runs the inherited
 * ParsingAgent parse with a new MetaProfileRules and MetaProfileBuilder, and takes the builder's
 * profile only when parsing succeeds. The overridden convert and write hooks delegate to parse and
 * writeMetaProfile.
 */
package bratenia.ccma.metaprofile.binding;

import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.core.io.metaprofile.binding.rules.MetaProfileRules;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

public final class MetaProfileXmlBinding extends ParsingAgent
{    
    //
    // public methods
    //
    
    
    
    public final MetaProfile parse(final Object obj)
    {
        // The calling thread is checked through FxThreads before any parsing work starts.
        FxThreads.assertThread(false);
        
        final MetaProfileBuilder builder = new MetaProfileBuilder();
        final MetaProfileRules rules = new MetaProfileRules ();
        MetaProfile result = null;
        
        if (parse(obj, builder, rules)) 
        {
            result = builder.getMetaProfile();
        }
        
        // Null arises either from a failed parse or from the builder having marked some compound
        // invalid.
        if (result == null)
        {
            Log.logObject("Could not parse MetaProfile from XML file!");
        }
        
        return result;
    }
    
    
    
    public void writeMetaProfile(final ObjectWriter outData, final MetaProfile metaProfile)
    {
        if (outData == null || metaProfile == null)
        {
            // Null arguments are rejected with IllegalArgumentException before anything is
            // written.
            throw new IllegalArgumentException();
        }
        
        MetaProfileRules.writeMetaProfile(outData, metaProfile);
    }
    
    
    
    //
    // implement abstract methods in parent
    //
    
    
    
    @Override
    public void write(final ObjectWriter outData, final Object obj)
    {
        writeMetaProfile(outData, (MetaProfile) obj);
    }
    
    
    
    @Override
    public Object convert(final Object obj)
    {
        return parse(obj);
    }
    
}

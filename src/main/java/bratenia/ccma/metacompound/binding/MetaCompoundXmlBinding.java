/*
 * Turns a parsed object into a Context and writes a Context back out. Each parse call runs the
 * inherited ParsingAgent parse with a new MetaCompoundRules and MetaCompoundBuilder, so no state
 * carries over between calls. Writing goes through the static MetaCompoundRules writer. The parent
 * hooks convert and write just delegate to parse and writeCompound.
 */
package bratenia.ccma.metacompound.binding;

import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.metacompound.binding.rules.MetaCompoundRules;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

import com.google.common.base.Preconditions;

public final class MetaCompoundXmlBinding extends ParsingAgent
{
    //
    // public methods
    //
    
    
    
    public Context parse(final Object obj)
    {
        Preconditions.checkNotNull(obj);
        
        final MetaCompoundRules rules = new MetaCompoundRules();
        final MetaCompoundBuilder builder = new MetaCompoundBuilder();
        Context result = null;
        
        // The builder is only asked to build when parsing reports success; on failure the method
        // returns null instead of a partial Context.
        if (parse(obj, builder, rules))
        {
            result = builder.build();
        }
        
        return result;
    }
    
    
    
    public void writeCompound(final ObjectWriter outData, final Context compound)
    {
        Preconditions.checkNotNull(outData);
        Preconditions.checkNotNull(compound);
        
        MetaCompoundRules.writeCompound(outData, compound);
    }
    
    
    
    //
    // implement abstract methods in parent
    //
    
    
    
    @Override
    public void write(final ObjectWriter outData, final Object obj)
    {
        // A non-null object that is not a Context fails here with ClassCastException; a null one
        // passes the cast and is rejected by checkNotNull in writeCompound.
        final Context compound = (Context) obj;
        writeCompound(outData, compound);
    }
    
    
    
    @Override
    public Object convert(final Object obj)
    {
        return parse(obj);
    }
    
}

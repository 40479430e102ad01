/*
 * Reads the old library XML format through Digester rule sets and validates what it reads; writing
 * and the instance conversion path are not available. parseLibrary combines the compound and
 * library-info rules, checks the parsed records, and moves the first LibraryData to the front of
 * the list. parseLibraryInfo reads only library info, and parseCompound reads only compound
 * records. Each static method builds a new parser instance and a new list per call, so calls share
 * no state.
 */
package bratenia.ccma.compound;

import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSet;

//----------------------------------.......................................
// Read-only parser for the deprecated library format.
final class LibraryDataParser extends ParsingAgent
{
    public static final List parseLibrary(Object source)
    {
    	FxThreads.assertThread(false);
    	
    	// Combining both rule sets lets one pass over the source fill a single list with the
    	// objects produced by either rule set.
    	RuleSet rs = new RuleSet(){
    		public String getNamespaceURI(){
    			return new CompoundRuleSet().getNamespaceURI();
    		}
    		public void addRuleInstances(Digester digester){
    			digester.addRuleSet(new CompoundRuleSet());
    			digester.addRuleSet(new LibraryInfoRuleSet());
    		}
    	};
    	
    	List ldObjs = Lists.newLinkedList();
    	if(new LibraryDataParser().parse(source, ldObjs, rs))
    	{
    		// One invalid record of any of the four checked types empties the whole list; objects
    		// of any other type are not checked.
    		for(Object o : ldObjs) {
    			if(o instanceof LibraryData) { if(!((LibraryData) o).isValid()) {	ldObjs.clear();	break; } }
    			else if(o instanceof CompoundData) { if(!((CompoundData) o).isValid()) { ldObjs.clear(); break; } }
    			else if(o instanceof ClusterData) {	if(!((ClusterData) o).isValid())	{ ldObjs.clear(); break; } }
    			else if(o instanceof PeakData) { if(!((PeakData) o).isValid()) {ldObjs.clear(); break; } }
    		}
    	} else {
    		ldObjs.clear();
    	}

    	int libIndex = -1;
    	// The scan runs backwards and keeps overwriting libIndex, so it ends on the lowest index
    	// holding a LibraryData; for [Compound, Library, Cluster] it ends at 1.
    	for(int i = ldObjs.size() - 1 ; i >= 0 ; --i) {
    		if(ldObjs.get(i) instanceof LibraryData) {
    			libIndex = i;
    		}
    	}
    	
    	List res = null;
		// With no LibraryData present, which includes a failed parse or a failed validation, the
		// method returns null.
		if(libIndex == -1) {
    		ldObjs = null;
    	} else {
    		// Moving the library to index 0 turns the example above into [Library, Compound,
    		// Cluster], while the other objects keep their order.
    		Object lib = ldObjs.remove(libIndex);
    		ldObjs.add(0, lib);
    		res = ldObjs;
    	}
		
    	return res;
    }

    //-----------------------------
    // return null if invalid
    public static final LibraryData parseLibraryInfo(Object source)
    {
    	LibraryData ld = null;
    	LibraryInfoRuleSet ruleSet = new LibraryInfoRuleSet();
        List ldObjs = Lists.newLinkedList();
        // Only the first parsed object is used, and it is cast to LibraryData; a failed parse, an
        // empty result or an invalid record gives null.
        if(new LibraryDataParser().parse(source, ldObjs, ruleSet) && ldObjs.size() > 0) {
        	ld = (LibraryData) ldObjs.get(0);
        	if(!ld.isValid()) {
        		ld = null;
        	}
        } else {
        	ldObjs.clear();
        }
        return ld;
    }

    //--------------------------------
    // return empty list if invalid

    public static final List parseCompound(Object source)
    {
    	RuleSet ruleSet = new CompoundRuleSet();
    	List ldObjs = Lists.newLinkedList();
        // Unlike parseLibrary, a failure here yields an empty list rather than null.
        if(new LibraryDataParser().parse(source, ldObjs, ruleSet) ) {
        	for(Object o : ldObjs) {
        		if(o instanceof CompoundData)
        		{
        			if(!((CompoundData) o).isValid()) {
        				ldObjs.clear();
        				break;
        			}
        		}
        		else if(o instanceof ClusterData)
        		{
        			if(!((ClusterData) o).isValid()) {
        				ldObjs.clear();
        				break;
        			}
        		}
        		else if(o instanceof PeakData) {
        			if(!((PeakData) o).isValid()) {
        				ldObjs.clear();
        				break;
        			}
        		}
        	} 
        } else {
        	ldObjs.clear();
        }
        
        return ldObjs;
    }
    
    // Not supported; use the static read methods instead.
	public List readDeprecated(Object zipSrc)
    {
        throw new UnsupportedOperationException("Unsupported method. See static read methods in this deprecated file format instead");
    }
        
    public void writeList(ObjectWriter writer, List list)
    {
       throw new UnsupportedOperationException("Writing is no longer supportedfor this decprecated file format");
    }

    /**
     * Casts the target to List and delegates to writeList, which throws
     * UnsupportedOperationException.
     */
    @Override
    public void write(ObjectWriter writer, Object target)
    {
        writeList(writer, (List)target);
    }

    /**
     * This always ends in UnsupportedOperationException through readDeprecated, and because the
     * class is final, that path cannot be overridden.
     */
    @Override
    public Object convert(Object source)
    {
    	return readDeprecated(source);
    }
    
}

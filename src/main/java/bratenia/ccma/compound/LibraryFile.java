/*
 * Reads compound library data held in a multi-stream container file, or from a single input
 * stream. Inside the container, one stream named "libraryInfo" holds library-level data, and each
 * other stream holds one compound, named by its decimal id. openLibrary keeps the container only
 * when a libraryInfo stream is present. getLibrary then reads that stream and every compound
 * stream in ascending id order. Each stream's text goes through LibraryDataParser, and the
 * combined list is passed to Library2.buildLibrary. The reading methods assert they are not on the
 * Fx thread.
 */
package bratenia.ccma.compound;

import bratenia.ccma.cache.MultiStreamFile;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

//-----------------------------------------------------------------------............
public final class LibraryFile
{
	/**
	 * The underlying container, owned by this object and released through close().
	 */
	private final MultiStreamFile libraryFile;

	/**
	 * Private, so instances come only from openLibrary, which checks for the libraryInfo stream
	 * before handing one out.
	 */
	private LibraryFile(MultiStreamFile lf)
	{
		assert(lf != null);
		libraryFile = lf;
	}

//----------------------------.............................
// Returns null on failure.
	public static Library2 readLibrary(InputStream is)
	{
		FxThreads.assertThread(false);
		if (is == null) {
			throw new IllegalArgumentException("received null argument");
		}
		Library2 lib = null;

		List list = LibraryDataParser.parseLibrary(is);
		
		// An empty parse result counts as failure just like null, so lib stays null and the caller
		// gets null.
		if(list == null || list.size()==0){
			Log.logObject("Could not parse library from XML Stream");
		}
        else {
			lib = Library2.buildLibrary(list);
		}
		
		return lib;
    }

//------------------------------------------------------------------------
// Returns null if unreadable or illformed.
	public static LibraryFile openLibrary(Path filePath)
	{
		if(filePath == null) {
			throw new IllegalArgumentException("null parameter received");
		}

		LibraryFile result = null;
		MultiStreamFile libFile = MultiStreamFile.open(filePath);
		// A container that cannot be opened is logged and yields a null result rather than an
		// exception.
		if(null == libFile)
		{
			Log.logObject("couldn't open library file: " + filePath);
		}
		else
		{
			LibraryFile lf = new LibraryFile(libFile);
			// A container without libraryInfo is closed here so it is not left open, and the
			// caller gets null.
			if(!lf.hasLibraryInfo())
			{	
				lf.close();
			}
			else
			{
				result = lf;
			}
		}
		
		return result;
    }
	
//--------------------------------.......................................
    boolean close()
    {
    	// A close failure is logged and reported as false instead of being thrown.
    	try{	libraryFile.close();
    			return true;
    	}
    	catch(IOException e){
    		Log.logWithThrowable("Couldn't close libraryFile", e);
    		return false;
    	}
    }

    private SortedSet getCompoundIds()
    {
        SortedSet clusterList = Sets.newTreeSet();
        Set<String> nameList = libraryFile.getStreamNames();
        // Dropping the info stream leaves only names that are expected to be compound ids.
        nameList.remove("libraryInfo");
        for(String s : nameList)
        {
        	boolean valid = false;
        	try {
        		// Names parse as Long and the TreeSet orders them numerically: names "10", "9" and
        		// "abc" give {9, 10}, with "abc" logged and skipped.
        		clusterList.add(Long.valueOf(s));
        		valid = true;
        	}
        	catch(NumberFormatException e) {}
        	if(!valid) {
                Log.logObject("Warning: LibraryFile had bad token: " + s);
        	}
        }

        return clusterList;
    }
    
    private boolean hasLibraryInfo()
    {
        return libraryFile.hasStream("libraryInfo");
    }
  
    private List readCompound(long ccid) 
    {
    	FxThreads.assertThread(false);
    	if(ccid < 0) {
    		throw new IllegalArgumentException("ccid must be >= 0");
    	}
    	List cp = null;
        
		// 1024 is only the starting capacity; the buffer grows as fillBuffer appends.
		StringBuffer compSB = new StringBuffer(1024);
		if(!fillCompoundBuffer(ccid, compSB)){
			Log.logObject("ERROR reading compound " + ccid + " from library file");
		}
		else
		{
			cp = LibraryDataParser.parseCompound(compSB);
			
			if(cp == null){
				Log.logObject("ERROR parsing compound " + ccid + " from library file");
			}
		}
        
        return cp; // null on failure
    }
    
	//----------------------------------------------------------------
	private LibraryData readLibraryInfo() 
	{
		FxThreads.assertThread(false);
		StringBuffer libInfoSB = new StringBuffer(1024);
		LibraryData ldata = null;

		if(!fillLibraryInfoBuffer(libInfoSB)) {
			Log.logObject("ERROR getting LibraryInfo from LibraryFile");
		} else {
			ldata = LibraryDataParser.parseLibraryInfo(libInfoSB);
			if(ldata == null) {
				Log.logObject("ERROR parsing LibraryData.");
			}
		}
	    
	    return ldata;
	}

//---------------------------------------------------------------------
// null on failure
/** Construct Library from file.
 * Returns null on failure.
 * Not allowed on Fx thread: FxThreads.assertThread(false).
 */
	Library2 getLibrary()
	{
		FxThreads.assertThread(false);
		Library2 res = null;
		
		List libraryDatas = Lists.newLinkedList();
		// With no libraryInfo stream, res stays null.
		if(hasLibraryInfo())
		{
			LibraryData ldata = this.readLibraryInfo();
			if(ldata != null) {
				libraryDatas.add(ldata);
				Set clusters = getCompoundIds();
				// With libraryInfo but no compound streams, the list holds only ldata and is still
				// passed to buildLibrary.
				if(clusters.size() > 0) {
					for (Iterator i = clusters.iterator(); i.hasNext();)
					{
						Long id = (Long) i.next();
						List comp = readCompound(id.longValue());
						// One unreadable or empty compound discards everything: for ids {1, 2}, a
						// failure on 2 clears the list, so isEmpty below holds and null is
						// returned instead of a partial library.
						if(comp == null || comp.size() <= 0) {
							libraryDatas.clear();
							break;
						} else {
							libraryDatas.addAll(comp);
						}
					}
				}
			}
			if(!libraryDatas.isEmpty()) {
				res = Library2.buildLibrary(libraryDatas);
			}
		}
		
		return res;
	}
  
	//-------------------------------------------------
	private boolean fillCompoundBuffer(long compoundID, StringBuffer compBuf)
	{
		FxThreads.assertThread(false);
		if(compoundID < 0 || compBuf==null) {
			throw new IllegalArgumentException("Bad params received");
		}

		boolean result = false;
		// Decimal text matches the stream naming, so id 42 reads stream "42".
		String ccID = "" + compoundID;

		if( libraryFile.hasStream(ccID) )		result = fillBuffer(compBuf, ccID);
		else   Log.logObject("Warning: you can't get compound info for a compound that isn't in the LibraryFile");
		
		return result;
	}

//-----------------------------------------------------
	private boolean fillLibraryInfoBuffer(StringBuffer libInfoBuf)
	{
		FxThreads.assertThread(false);
		if(libInfoBuf==null){
			throw new IllegalArgumentException("Null param received");
		}

		boolean result = false;
		String libInfoName = "libraryInfo";
		
		if( libraryFile.hasStream(libInfoName) ) 	result = fillBuffer(libInfoBuf, libInfoName);
		else   Log.logObject("Warning: you can't get LibraryData when none has been added to the file.");
		
		return result;	
	}

	//-------------------------------------------------
	private boolean fillBuffer(StringBuffer buf, String streamName)
	{
		boolean result = false;
		Reader in;

		// fillBuffer fails gracefully on its own when the stream is missing, even though its
		// callers check first.
		if( !this.libraryFile.hasStream(streamName)) {
			Log.logObject("Can't write to non-existent stream: " + streamName);
			result = false;
		} else {
			in = libraryFile.openReader(streamName);
			if(in == null) {
				result = false;
			} else {
				try {
					// Reads one char at a time until -1 marks the end. After a failure the
					// caller's buffer may hold partial text, but callers only parse when true is
					// returned.
					int ch = in.read();
					while(ch != -1) {
						buf.append((char) ch);
						ch = in.read();
					}
					result = true;
				} catch (IOException e) {
					Log.logWithThrowable("Can't read from MSF", e);
					result =  false;
				} finally {
					try {
						// Closing in finally releases the reader after both success and a read
						// error; a failed close also turns the result to false.
						in.close();
					} catch (IOException e) {
						Log.logWithThrowable("Couldn't close stream", e);
						result = false;
					}
				}
			}
		}

		return result;
	} 
    
	@Override
	public String toString()
    {
        return StringUtils2.format("[LibraryFile: %s]", libraryFile.toString());
    }
   
}

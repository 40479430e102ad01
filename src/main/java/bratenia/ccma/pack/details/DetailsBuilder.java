/*
 * Collects a pack's name, seal and file entries from separate calls and turns them into
 * PackDetails. Parse failures are not thrown: a bad entry drops the whole entry map and a bad seal
 * stores a marker, and isValid reports either case before getDetails is called.
 */
package bratenia.ccma.pack.details;

import bratenia.ccma.pack.PackDetails;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.IOException;
import java.util.UUID;

/**
 * Builder designed for incremental construction
 * of file entries.
 */
public final class DetailsBuilder {
	
	
	// Static Members
	
	// marks a seal that could not be parsed
	private static final UUID SEAL_MARKER = UUID.randomUUID();
	
	
	// Member Variables	
	
	private String name;
	
	/**
	 * Maps CompoundKey to file name; it becomes null once any addEntry call has failed, and later
	 * entries are then ignored.
	 */
	private BiMap entries;
	
	private UUID seal;
	
	
	// Constructors
	
	public DetailsBuilder() {
		
		name = null;
		entries = HashBiMap.create();
		seal = null;
		
	}	
	
	
	// Methods
	
	public boolean isValid() {
		
		// True means valid; each failed check clears it.
		boolean err = true;
		
		if(null == name) {
			
			Log.logObject(" * bad name");
			
			err &= false;
			
		}
		
		if(null == entries) {
			
			Log.logObject(" * bad entry map");
			
			err &= false;
			
		}
		
		if(SEAL_MARKER == seal) {
		
			Log.logObject(" * bad seal/fingerprint");
			
			err &= false;
			
		}
		
		return err;
		
	}	
	
	public void setName(String name) {
		this.name = name;	
	}
	
	
	
	/**
	 * Add a new file according to the given params.
	 */
	public void addEntry(String guid, String timestamp, 
			String fpHex, String fileName) {

		if(null != entries) {

			try {
				
				if(StringUtils2.isBlank(fileName))
					throw new IOException("invalid entryName");
				
				CompoundKey key = new CompoundKey(
						UUID.fromString(guid), 
						Long.parseLong(timestamp), fpHex);
				
				// HashBiMap rejects a file name that is already bound to another key, so a
				// duplicate name also ends in the catch and drops the map.
				entries.put(key, fileName);
				
			} catch(Throwable t) {

				entries = null;

			}
			
		}
		
	}

	
	
	public void setSeal(String hex) {
		
		try {
			
			seal = UUID.fromString(hex);
			
		} catch(Throwable t) {
			
			seal = SEAL_MARKER;
			
		}
		
	}
	
	
	
	
	public PackDetails getDetails() {
		
		// This check runs only when JVM assertions are enabled.
		assert(isValid());
		
		PackDetails details = new PackDetails(
				name, seal, entries);
				
		return details;
		
	}
	

}

/*
 * Holds a pack's name, file names, an optional two-way entry map and an optional UUID seal, all
 * fixed at construction. The file-set constructor leaves the map empty and the seal null. The map
 * constructors take the file set from the map's values. The boolean form sets the seal from
 * PackUtils.fingerprint of the keys only when compound keys are requested and the map is
 * non-empty.
 */
package bratenia.ccma.pack;

import bratenia.ccma.model.PackUtils;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.UUID;

/**
 * Simple structure for managing global pack details.
 */
public final class PackDetails {
	
	
	// Member Variables
	
	private final String name;
	
	private final Set files;
	
	private final BiMap entries;
	
	private final UUID seal;
	
	
	// Constructors
	
	public PackDetails(String packName, Set fileNames) {		
		
		if(null == fileNames)
			fileNames = ImmutableSet.of();
		
		this.name = (packName == null ? "" : packName);
		this.files = ImmutableSet.copyOf(fileNames);
		this.entries = ImmutableBiMap.of();
		this.seal = null;
		
	}	
	
	public PackDetails(String packName, boolean useCompoundKeys, BiMap packEntries) {
		
		// packEntries must be non-null here, because isEmpty is called before the delegated
		// constructor's null guard.
		this(
				packName, 
				(useCompoundKeys && !packEntries.isEmpty() ?
						PackUtils.fingerprint(packEntries.keySet()) : null),
				packEntries);
		
	}
	
	public PackDetails(String packName, UUID fingerprint, BiMap packEntries) {
		
		if(null == packEntries)
			packEntries = ImmutableBiMap.of();
		
		this.name = (packName == null ? "" : packName);
		this.entries = ImmutableBiMap.copyOf(packEntries);	
		// The values view of the map, so getFileCount counts mapped entries.
		this.files = this.entries.values();
		this.seal = fingerprint;
		
	}	
	
	
	// Getters
	
	public String getName() {
		return name;
	}
	
	
	public int getFileCount() {
		return files.size();
	}
	
	
	public BiMap getEntries() {
		return entries;
	}
	
	
	public UUID getSeal() {
		return seal;
	}
	

	// Object-level methods
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("[PackDetails for '");
		sb.append(getName());
		sb.append("'");
		sb.append(getSeal() == null ? "" : " (sealed)");
		
		sb.append(", with ");
		sb.append(getFileCount());
		sb.append(" entries");
		
		// A file-name-only instance prints, for example, "[PackDetails for 'x', with 3 entries]",
		// without " mapped".
		sb.append(entries.isEmpty() ? "" : " mapped");
		
		sb.append("]");	
		
		return sb.toString();
		
	}
	

	// Package-private constructor for a name-only instance without entries
	PackDetails(String packName) {
		
		this.name = (packName == null ? "" : packName);
		this.files = ImmutableSet.of();
		this.entries = ImmutableBiMap.of();
		this.seal = null;
		
	}
	

}

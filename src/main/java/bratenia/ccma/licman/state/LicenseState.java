/*
 * Holds the editable attributes of a license and reports each change through fireChanged with the
 * matching Field constant. Every setter validates its argument. Inside FxThreads.runAndWaitSafely
 * it then compares the new value with the stored one, and it assigns and fires only when they
 * differ, so equal values produce no event. copyFrom loads all attributes from a License and
 * snapshot builds a License from them. reset and isDefaultState restore and test the defaults held
 * in the static fields. applyGroup sets the edition string and the feature set together from a
 * FeatureGroup.
 */
package bratenia.ccma.licman.state;

import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.licman.FeatureGroup;
import bratenia.utils.DateUtils;
import bratenia.utils.ObjectUtils;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.util.EnumSet;

/**
 * Represents the user-specified attributes of a license; every change of an attribute is 
 * reported with the corresponding Field.
 *
 */
public class LicenseState extends LicenseStateBase {
		
	/*==================================================
	 * Fields
	 *==================================================*/
	
	private static final FeatureGroup defaultGroup = FeatureGroup.GROUP13;
	/**
	 * The default edition string and feature set both come from the same default group, so reset,
	 * which calls applyGroup with that group, reproduces both.
	 */
	private static final EnumSet defaultFeatures = defaultGroup.getFeatures();
	private static final String defaultEdition = defaultGroup.getEditionString();
	private static final Long defaultExpiryDate = null;
	private static final KeyVersion defaultVersion = KeyVersion.ELEVEN;
	
	private String licensee = "";
	private String editionString = defaultEdition;
	private String activationKey = "";
	/**
	 * Starts as null, the same value that reset restores and isDefaultState checks for.
	 */
	private Long lastSaveDate = defaultExpiryDate;
	/**
	 * Kept in the form returned by License.normalizeDate: setExpiryDate normalizes before both
	 * comparing and storing, and this initializer normalizes through defaultExpiry.
	 */
	private long expiryDate = defaultExpiry(); // must be normalized
	private KeyVersion licenseKey = defaultVersion;
	/**
	 * The shared default set is stored without copying. No code in this class changes the set in
	 * place, because getFeatures returns a clone and setFeatures swaps in a fresh copy, so the
	 * default is not altered through this field.
	 */
	private EnumSet features = defaultFeatures;
	
	/**
	 * One constant per attribute, passed to fireChanged by that attribute's setter.
	 */
	public static enum Field {
		
		LICENSEE,
		EDITION_STRING,
		ACTIVATION_KEY,
		LAST_SAVE_DATE,
		EXPIRY_DATE,
		LICENSE_KEY,
		LICENSE_FEATURES,
	}

	/*==================================================
	 * Reset
	 *==================================================*/
	
	@Override
	public void reset() {
		
		// The base class is reset first. Each setter below then fires its Field only for
		// attributes that actually differ from the defaults.
		super.reset();
		
		setLicenseKey(defaultVersion);
		// Restores the default edition string and feature set in one call.
		applyGroup(defaultGroup);
		setLicensee("");
		setActivationKey("");
		setLastSaveDate(null);
		setExpiryDate(defaultExpiry());
		// The cast selects the DocumentFile overload of setDocumentFile for the null argument.
		setDocumentFile((DocumentFile)null);
	}	
	
	public boolean isDefaultState() {
		
		// The expiry comparison recomputes defaultExpiry on every call instead of using a stored
		// value.
		return  ObjectUtils.areEqual(this.licensee, "") &&
				ObjectUtils.areEqual(this.editionString, defaultEdition) &&
				ObjectUtils.areEqual(this.licenseKey, defaultVersion) &&
				ObjectUtils.areEqual(this.activationKey, "") &&
				ObjectUtils.areEqual(this.expiryDate, defaultExpiry()) &&
				ObjectUtils.areEqual(this.lastSaveDate, defaultExpiryDate) &&
				ObjectUtils.areEqual(this.features, defaultFeatures);
	}
	
	public void copyFrom(License license) {
		
		// The whole load is passed as one block to FxThreads.runAndWaitSafely, and the null check
		// of the license happens inside that block.
		FxThreads.runAndWaitSafely(() -> {
			
			Preconditions.checkNotNull(license);
			
			setLicensee(license.getLicensee());
			setEditionString(license.getEditionString());
			setActivationKey(license.getActivationKey());
			setLastSaveDate(license.getIssued());
			setExpiryDate(license.getExpiration());
			setLicenseKey(license.getKeyVersion());
			// Because the features go through setFeatures, they are cloned, and a null set becomes
			// an empty one.
			setFeatures(license.getFeatures());	
		});
	}
	
	public License snapshot(boolean omitLastSaveDate) {
		
		// With omitLastSaveDate true, null is passed in place of the last save date. getFeatures
		// supplies a clone, so the License does not share this state's set.
		return License.create(getLicensee(), getEditionString(), getActivationKey(), omitLastSaveDate ? null : getLastSaveDate(), getExpiryDate(), getLicenseKey(), getFeatures());	
	}
	
	public void applyGroup(FeatureGroup group) {
		
		// Checked before either setter runs, so a null group changes nothing.
		if (group == null) { throw new IllegalArgumentException(); }
		
		setEditionString(group.getEditionString());
		setFeatures(group.getFeatures());	
	}
	
	/*==================================================
	 * Setters and Getters
	 *==================================================*/
	
	public String getLicensee() { 
		
		return licensee; 
	}
	
	public void setLicensee(String licensee) {
		
		// Null is rejected before the block is submitted. The empty string is allowed and is the
		// default.
		if (licensee == null) { throw new IllegalArgumentException(); }
		
		FxThreads.runAndWaitSafely(() -> {
			
			if (!licensee.equals(this.licensee)) {
				
				this.licensee = licensee;
				this.fireChanged(Field.LICENSEE);
			}
		});
	}
	
	public String getEditionString() { 
		
		return editionString; 
	}
	
	public void setEditionString(String editionString) {
		
        // Unlike the other string attributes, the edition string is rejected when
        // StringUtils2.isBlank reports it blank.
        if (StringUtils2.isBlank(editionString)) { throw new IllegalArgumentException(); }
        
        FxThreads.runAndWaitSafely(() -> {
        	
            if (!editionString.equals(this.editionString)) {
            	
                this.editionString = editionString;
                this.fireChanged(Field.EDITION_STRING);
            }
        });
    }
	
	public String getActivationKey() { 
		
		return activationKey; 
	}
	
	public void setActivationKey(String activationKey) {
		
        if (activationKey == null) { throw new IllegalArgumentException(); }
        
        FxThreads.runAndWaitSafely(() -> {
        	
            if (!activationKey.equals(this.activationKey)) {
            	
                this.activationKey = activationKey;
                this.fireChanged(Field.ACTIVATION_KEY);
            }
        });
    }
	
	public Long getLastSaveDate() { 
		
		return lastSaveDate; 
	}
	
	public void setLastSaveDate(Long lastSaveDate) {
		
        FxThreads.runAndWaitSafely(() -> {
        	
            // The last save date may be null on either side, so the comparison uses
            // ObjectUtils.areEqual rather than equals.
            if (!ObjectUtils.areEqual(lastSaveDate, this.lastSaveDate)) {
            	
                this.lastSaveDate = lastSaveDate;
                this.fireChanged(Field.LAST_SAVE_DATE);
            }
        });
    }

	public long getExpiryDate() {
		
		return expiryDate;
	}
	
    public void setExpiryDate(long expiryDate) {
       
        FxThreads.runAndWaitSafely(() -> {
       	
        	// The argument is normalized before the comparison, so two raw values that normalize
        	// to the same date fire nothing and leave the stored date as it is.
        	if (License.normalizeDate(expiryDate) != this.expiryDate) {
        		
                this.expiryDate = License.normalizeDate(expiryDate);
                this.fireChanged(Field.EXPIRY_DATE);
            }
        });
    }
    
    public KeyVersion getLicenseKey() { 
    	
    	return licenseKey; 
    }
    
    public void setLicenseKey(KeyVersion licenseKey) {
    	
        if (licenseKey == null) { throw new IllegalArgumentException(); }
        
        FxThreads.runAndWaitSafely(() -> {
        	
            if (!licenseKey.equals(this.licenseKey)) {
            	
                this.licenseKey = licenseKey;
                this.fireChanged(Field.LICENSE_KEY);
            }
        });
    }
    
    public EnumSet getFeatures() {
    	
        // A clone is returned so that callers cannot alter the stored set.
        return features.clone();
    }
    
    public void setFeatures(EnumSet features) {
    	
        // The copy is made before the block runs, so later changes by the caller to the passed set
        // do not reach this state. A null argument becomes an empty LicenseFeature set.
        EnumSet copy = (features == null) ? EnumSet.noneOf(LicenseFeature.class) : features.clone();
        
        FxThreads.runAndWaitSafely(() -> {
        	
            if (!copy.equals(this.features)) {
            	
                this.features = copy;
                this.fireChanged(Field.LICENSE_FEATURES);
            }
        });
    }
        
    /*==================================================
	 * Helper Methods
	 *==================================================*/
    
    private long defaultExpiry() {
    	
    	// Normalized in the same way setExpiryDate stores dates, so the comparison with expiryDate
    	// in isDefaultState lines up.
    	return License.normalizeDate(DateUtils.nextDate(6, 30));
    }
}

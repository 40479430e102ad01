/*
 * Collects one compound at a time from rule callbacks while XML is read, then commitCompound files
 * it into a MetaProfile under a CompoundKey built from uuid, save date and backup name, and resets
 * the per-compound fields. A rejected value, or a commit lacking uuid, save date or fit style,
 * clears the valid flag. That flag stays cleared across later compounds, so getMetaProfile returns
 * null for the whole profile. Expected order is setters for one compound, commitCompound, repeat,
 * then getMetaProfile, which also starts a fresh profile so the builder can be reused.
 */
package bratenia.ccma.metaprofile.binding;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.utils.ColorUtils;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class MetaProfileBuilder
{
    private static final UUID NULL_UUID = null;
    private static final FitStyle NULL_FIT_STYLE = null;
    private static final FitStyle DEFAULT_FIT_STYLE = FitStyle.PEAK_BASED;
    
    
    private MetaProfile metaProfile = new MetaProfile();
    
    
    // fields for building the current compound that is being read from the XML
    private UUID uuid = NULL_UUID;
    /**
     * -1 marks "no save date read yet"; setLastSaveDateMs rejects negatives, so input can never
     * produce this value.
     */
    private long lastSaveDateMs = -1;
    private String backupName = "Unknown Compound";
    private FitStyle fitStyle = DEFAULT_FIT_STYLE;
    private Concentration concentration = Concentration.UNKNOWN;
    private Annotations annotation = Annotations.EMPTY;
    /**
     * Maps cluster index (Integer) to TransformPpm for the current compound only; it is cleared on
     * every commit and reset.
     */
    private final Map transformPpms = Maps.newHashMap();
    
    
    /**
     * Sticky: once false, it stays false until getMetaProfile hands out its result and resets it.
     */
    private boolean valid = true;
    
    
    //
    // commitCompound() adds the compound read so far to the metaProfile;
    // getMetaProfile() returns the result and resets the builder
    //
    
    
    public MetaProfile getMetaProfile()
    {
        // Fields of a compound that was set but never committed are dropped here rather than
        // stored.
        uuid = NULL_UUID;
        lastSaveDateMs = -1;
        backupName = "Unknown Compound";
        fitStyle = DEFAULT_FIT_STYLE;
        concentration = Concentration.UNKNOWN;
        annotation = Annotations.EMPTY;
        transformPpms.clear();
        
        // One bad compound or value anywhere discards the entire profile, not just that compound.
        final MetaProfile result = valid ? metaProfile : null;
        
        // start new MetaProfile to be populated
        metaProfile = new MetaProfile();
        valid = true;
        
        return result;
    }
    
    
    public void commitCompound()
    {
        // a compound without concentration, transforms or annotations stores nothing
        final boolean emptyCompound = concentration.isUnknown() 
                                   && transformPpms.size() == 0 
                                   && annotation.isEmpty();
        
        // An incomplete compound is not stored and also invalidates the whole profile through the
        // valid flag.
        if (uuid == NULL_UUID || lastSaveDateMs == -1 || fitStyle == NULL_FIT_STYLE) 
        {
            Log.logObject("Warning: metaprofile compound seems to be invalid");
            valid = false;
        }
        else
        {
            // Compounds with no concentration, transforms or annotations create no entries at all,
            // even if a fit style was read.
            if (!emptyCompound)
            {
                // store the current compound in the MetaProfile
                final CompoundKey key = new CompoundKey(uuid, lastSaveDateMs, backupName);
                
                
                metaProfile.setConcentration(key, concentration);
                
                // Each transform is keyed by the compound key plus its index, so index 3 of
                // compound A is distinct from index 3 of compound B.
                for (final Integer index : (Set<Integer>) transformPpms.keySet())
                {
                    final ClusterKey clusterKey = new ClusterKey(key, index);
                    final TransformPpm val = (TransformPpm) transformPpms.get(index);
                    metaProfile.setTransform(clusterKey, val);
                }
                
                metaProfile.setAnnotations(key, annotation);
                metaProfile.setFitStyle(key, fitStyle);
            }
        }
        
        // The reset runs on the invalid path too, so the next compound never inherits values from
        // a rejected one.
        uuid = NULL_UUID;
        lastSaveDateMs = -1;
        backupName = "Unknown Compound";
        fitStyle = DEFAULT_FIT_STYLE;
        concentration = Concentration.UNKNOWN;
        annotation = Annotations.EMPTY;
        transformPpms.clear();
    }
    
    
    //
    // calls made by RuleSet methods (must be public)
    //
    
    
    public void setUUID(final String uuidText)
    {
        // UUID.fromString throws IllegalArgumentException for malformed text, so bad input ends
        // parsing with an exception here.
        final UUID uuid = UUID.fromString(uuidText);
        
        if (uuid != null)
        {
            this.uuid = uuid;
        }
        else
        {
            valid = false;
        }
    }
    
    
    public void setLastSaveDateMs(final String lastSaveDateMsText)
    {
        // Non-numeric text throws NumberFormatException; a negative value such as "-5" only clears
        // the valid flag.
        final long lastSaveDateMs = Long.parseLong(lastSaveDateMsText);
        
        if (lastSaveDateMs >= 0)
        {
            this.lastSaveDateMs = lastSaveDateMs;
        }
        else
        {
            valid = false;
        }
    }
    
    public void setBackupName(final String backupName)
    {
        // Blank names are ignored, leaving "Unknown Compound" or an earlier name in place.
        if (!StringUtils2.isBlank(backupName))
        {
            this.backupName = backupName;
        }
    }
    
    
    public void setFitStyle(final String fitName)
    {
        this.fitStyle = FitStyle.fromName(fitName);
    }
    
    
    public void setConcentrationMM(final String mmText, final String isDefaultText)
    {
        final double mm = Double.parseDouble(mmText);
        
        // A missing flag means false, and parseBoolean only yields true for "true" in any case, so
        // "yes" becomes false.
        final boolean isDefault = StringUtils2.isBlank(isDefaultText) 
                                ? false 
                                : Boolean.parseBoolean(isDefaultText);
        
        // Negative, NaN and infinite values are rejected; for example "-0.5" clears the valid flag
        // while "0" is accepted.
        final boolean ok = mm >= 0 && !Double.isNaN(mm) && !Double.isInfinite(mm);
        
        if (ok)
        {
            concentration = Concentration.of(mm, isDefault);
        }
        else
        {
            valid = false;
        }
    }    
    
    
    public void addTransformPPM(final String ppmText, final String indexText, final String isDefaultText)
    {
        final double transformPPM = Double.parseDouble(ppmText);
        final int index = Integer.parseInt(indexText);
        
        final boolean isDefault = StringUtils2.isBlank(isDefaultText) 
                                ? false 
                                : Boolean.parseBoolean(isDefaultText);
        
        // Unlike concentration, negative ppm values are allowed; only the index must be
        // non-negative. A repeated index overwrites the earlier value.
        final boolean ok = index >= 0 && !Double.isNaN(transformPPM) 
                                      && !Double.isInfinite(transformPPM);
        
        if (ok)
        {
            transformPpms.put(index, TransformPpm.of(transformPPM, isDefault));
        }
        else
        {
            valid = false;
        }
    }

    
    public void addStarAnnotation()
    {
        // Annotations are only ever added; none can be cleared within one compound, and commit
        // resets them to EMPTY.
        annotation = annotation.withStarred(true);
    }
    
    
    public void addPinnedAnnotation()
    {
        annotation = annotation.withPinned(true);
    }
    
    
    public void addDisplayColor(final String argbText)
    {
        // The text must be a signed decimal int, so an opaque color must be written negative:
        // 0xFFFF0000 is "-65536", and "4294901760" throws NumberFormatException.
        final int argb = Integer.parseInt(argbText);
        annotation = annotation.withColor(ColorUtils.fromArgb(argb));
    }
}

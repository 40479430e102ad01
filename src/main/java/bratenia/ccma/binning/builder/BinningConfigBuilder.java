/*
 * Gathers binning settings supplied as strings, parses them, and assembles a BinningConfig only
 * when all are usable. Exactly one of the three method setters may be called; exclude regions,
 * target line and normalization are set separately and in any order. A parse failure never throws
 * to the caller; it leaves the affected field null, and validate reports it later. build then runs
 * validate, which logs every problem at once, and returns null on failure or otherwise calls the
 * factory matching the chosen method.
 */
package bratenia.ccma.binning.builder;

import bratenia.ccma.binning.BinningConfig;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.utils.log.Log;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

/**
 * Builder for {@link BinningConfig} objects
 */
public class BinningConfigBuilder {

    /**
     * Stays null until a method setter runs; null makes validate fail.
     */
    private BinningTypes.BinningMethod method;
    
    /**
     * Boxed so null can mark a size that was missing or unparseable.
     */
    private Double size;
    private boolean byNumber = false;
    private DoubleRange range;
    
    private UUID csetUuid;
    
    private Path binDefFile;
    
    /**
     * Starts empty; null marks that some region failed to parse.
     */
    private List<DoubleRange> excludeRegions = Lists.newArrayList();
    
    private BinningTypes.TargetLine targetLine;
    private BinningTypes.Normalization normalization;    

    /**
     * Checks every field rather than stopping at the first fault, so the warning lists all
     * problems; a standard config with size "0" and no target line logs two lines.
     */
    private boolean validate() {
        boolean result = true;
        
        String errors = "";
        
        // Check the method, size and range, excludeRegions, 
        // targetLine or normalization
        if (this.method == null) {
            result = false;
            errors += " * unparseable Method\n";
        } else {
            switch(this.method) {
                case STANDARD: 
                    // Zero, negative or unparsed sizes are rejected.
                    if ((this.size == null) || (this.size <= 0.0)) {
                        result = false;
                        errors += " * bad size of bins\n";
                    }
                    // Equal bounds such as 5 and 5 give zero width and are rejected.
                    if ((this.range == null) || (this.range.width() == 0.0)) {
                        result = false;
                        errors += " * bad binning range\n";
                    }
                    break;
                case TARGETED: 
                    if (this.csetUuid == null) {
                        result = false;
                        errors += " * bad compoundset UUID\n";
                    }
                    break;
                case CUSTOM: 
                    if (this.binDefFile == null) {
                        result = false;
                        errors += " * bad custom bin file\n";
                    }
                    break;
                // Any other method gets no method-specific checks.
                default:    
            }
        }
        
        if (this.excludeRegions == null) {
            result = false;
            errors += " * bad exclude regions\n";
        }
        
        if(this.targetLine == null) {
            result = false;
            errors += " * bad target line\n";
        }
        
        if(this.normalization == null) {
            result = false;
            errors += " * bad normalization\n";
        }

        if(!result) {
            Log.logObject(
                    "WARNING: unable to fully parse binning configuration:\n"
                    + errors);
        }

        return result;
    }

    /**
     * Store the given values for a standard method
     */
    public void setStandardMethod(
        String size,
        String bRangeLower,
        String bRangeUpper,
        Boolean byNumber) {
        
        // Throws IllegalStateException if any method setter already ran, so the method can be
        // chosen only once per builder.
        Preconditions.checkState(this.method == null, 
            "method must only be set once!");
        this.method = //
                BinningTypes.BinningMethod.STANDARD;

        // Size is parsed before the bounds, so a bad bound after a good size still resets both;
        // e.g. size "2", lower "x" leaves size and range null.
        try {
            this.size = Double.parseDouble(size);
            double rangeLower = Double.parseDouble(bRangeLower);
            double rangeUpper = Double.parseDouble(bRangeUpper);
            this.range = new DoubleRange(rangeLower, rangeUpper);
        } catch(NumberFormatException ignore) {
            this.size = null;
            this.range = null;
        }

        // A null flag counts as false.
        this.byNumber = (byNumber == Boolean.TRUE);
    }
    
    /**
     * Store the given values for a targeted method
     */
    public void setTargettedMethod(String csetUuid) {    
        Preconditions.checkState(this.method == null, 
            "method must only be set once!");
        
        this.method = //
                BinningTypes.BinningMethod.TARGETED;
        // A null or malformed UUID string leaves the field null, which validate reports.
        if(csetUuid != null) {
            try {
                this.csetUuid = UUID.fromString(csetUuid);
            } catch(IllegalArgumentException ignore) {
                this.csetUuid = null; // invalidates binning config
            }
        }
    }
    
    /**
     * Store the given values for a custom method
     */
    public void setCustomMethod(
        String file) {
        Preconditions.checkState(this.method == null, 
            "method must only be set once!");
        
        this.method = //
                BinningTypes.BinningMethod.CUSTOM;
        // A null file leaves binDefFile null and invalidates the config.
        if(file != null) {
            this.binDefFile = Paths.get(file);
        }
    }

    /**
     * Append an exclude region to this config
     */
    public void addExcludeRegion(String regionLower, String regionUpper) {

        // Both bounds must parse before the region is added. Once the list is null, later calls
        // hit a NullPointerException on add, which the same catch absorbs, so the list stays null
        // and the whole config stays invalid.
        try {
            
            double rangeLower = Double.parseDouble(regionLower);
            double rangeUpper = Double.parseDouble(regionUpper);
            excludeRegions.add(new DoubleRange(rangeLower, rangeUpper));
        } catch(Exception ignore) {
            this.excludeRegions = null; // invalidates binning config
        }
    }
    
    /**
     * Set the target line
     */
    public void setTargetLine(String targetLine) {    
        // Any exception from parsing leaves the target line null.
        try {
            this.targetLine = BinningTypes.TargetLine.fromString(targetLine);
        } catch(Exception ignore) {
            this.targetLine = null; // invalidates binning config
        }
    }
    
    /**
     * Set normalization
     */
    public void setNormalization(String normalization) {
        // Any exception from parsing leaves normalization null.
        try {
            this.normalization = BinningTypes.Normalization.fromString(normalization);
        } catch(Exception ignore) {
            this.normalization = null; // invalidates binning config
        }
    }
   
    /**
     * Package-private; returns null when validation fails, otherwise a config whose exclude
     * regions are copied into an array in the order they were added.
     */
    BinningConfig build() {
        BinningConfig result = null;
        
        if (validate()) {
            // method cannot be null here, since validate rejects a null method.
            switch(method) {
            case STANDARD:
                result = BinningConfig.ofStandard(
                        size,
                        byNumber,
                        range,
                        excludeRegions.toArray(new DoubleRange[0]),                        
                        targetLine,
                        normalization);
                break;
            case TARGETED:
                result = BinningConfig.ofTargeted(
                        csetUuid,
                        excludeRegions.toArray(new DoubleRange[0]),
                        targetLine,
                        normalization); 
                break;
            case CUSTOM:
                result = BinningConfig.ofCustom(
                        binDefFile,
                        excludeRegions.toArray(new DoubleRange[0]),
                        targetLine,
                        normalization);
                break;
            default:
                break;
            }
        }
        
        return result;
    }

}

package bratenia.ccma.binning;

import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.utils.ObjectUtils;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

/**
 * A bean class to hold the parameters used to create bins in binned spectra.
 * 
 * <p>This object is immutable.
 */
public final class BinningConfig {

    private final BinningTypes.BinningMethod method;
    private final Double size;
    private final Boolean byNumber;
    private final DoubleRange range;
    private final UUID csetUuid;
    private final Path binDefFile;
    private final DoubleRange[] excludeRegions;
    private final BinningTypes.TargetLine targetLine;
    private final BinningTypes.Normalization normalization;

    private BinningConfig(
            BinningTypes.BinningMethod method,
            Double size,
            Boolean byNumber,
            DoubleRange range,
            UUID csetUuid,
            Path binDefFile,
            DoubleRange[] excludeRegions,
            BinningTypes.TargetLine targetLine,
            BinningTypes.Normalization normalization) {

        Preconditions.checkArgument(
                (method != BinningTypes.BinningMethod.STANDARD)
                || ((size != null) && (size > 0)
                && (byNumber != null) && (range != null)));
        Preconditions.checkArgument(
                (method != BinningTypes.BinningMethod.TARGETED)
                || (csetUuid != null));
        Preconditions.checkArgument(
                (method != BinningTypes.BinningMethod.CUSTOM)
                || (binDefFile != null));
        Preconditions.checkNotNull(targetLine);
        Preconditions.checkNotNull(normalization);

        this.method = method;
        this.size = size;
        this.byNumber = byNumber;
        this.range = range;
        this.csetUuid = csetUuid;
        this.binDefFile = (binDefFile == null) ? null : binDefFile.toAbsolutePath();
        this.excludeRegions = (excludeRegions == null) ? //
                new DoubleRange[0] : excludeRegions;
        this.targetLine = targetLine;
        this.normalization = normalization;
    }

    /**
     * Create a binning config with the
     * {@link BinningTypes.BinningMethod#STANDARD} method.
     * This constructs a config for evenly sized bins.
     * 
     * @param size of the bins, must be greater than zero
     * @param byNumber <tt>true</tt> if the number of bins is being used, <tt>false</tt> if the
     *            exact bins size is being used.
     * @param range for the bins
     * @param excludeRegions excluded regions of the spectra, may be null
     * @param targetLine for the bins
     * @param normalization for the bins
     * @return binning config, never null
     */
    public static BinningConfig ofStandard(
            double size,
            boolean byNumber,
            DoubleRange range,
            DoubleRange[] excludeRegions,
            BinningTypes.TargetLine targetLine,
            BinningTypes.Normalization normalization) {

        return new BinningConfig(
                BinningTypes.BinningMethod.STANDARD,
                size,
                byNumber,
                range,
                null,
                null,
                excludeRegions,
                targetLine,
                normalization);
    }

    /**
     * Create a binning config with the
     * {@link BinningTypes.BinningMethod#TARGETED} method, which
     * constructs a config to bin based on a set of targets.
     * 
     * @param csetUuid UUID of the compound set
     * @param excludeRegions excluded regions of the spectra, may be null
     * @param targetLine for the bins
     * @param normalization for the bins
     * @return binning config, never null
     */
    public static BinningConfig ofTargeted(
            UUID csetUuid,
            DoubleRange[] excludeRegions,
            BinningTypes.TargetLine targetLine,
            BinningTypes.Normalization normalization) {

        return new BinningConfig(
                BinningTypes.BinningMethod.TARGETED,
                null,
                null,
                null,
                csetUuid,
                null,
                excludeRegions,
                targetLine,
                normalization);
    }

    /**
     * Create a binning config with the
     * {@link BinningTypes.BinningMethod#CUSTOM} method.
     * This creates a config for bins based on a bins definitions file.
     * 
     * @param binDefFile the bin definition file
     * @param excludeRegions excluded regions of the spectra, may be null
     * @param targetLine for the bins
     * @param normalization for the bins
     * @return binning config, never null
     */
    public static BinningConfig ofCustom(
            Path binDefFile,
            DoubleRange[] excludeRegions,
            BinningTypes.TargetLine targetLine,
            BinningTypes.Normalization normalization) {

        return new BinningConfig(
                BinningTypes.BinningMethod.CUSTOM,
                null,
                null,
                null,
                null,
                binDefFile,
                excludeRegions,
                targetLine,
                normalization);
    }

    /**
     * @return the binning method to use
     */
    public BinningTypes.BinningMethod getMethod() {
        return this.method;
    }

    /**
     * @return the size of each bin as a value or number which bins 
     *  should equally divide the range
     */
    public Double getSize() {
        Preconditions.checkState(
                method == BinningTypes.BinningMethod.STANDARD);
        return this.size;
    }

    /**
     * @return the bin creation mode
     */
    public Boolean getByNumber() {
        Preconditions.checkState(
                method == BinningTypes.BinningMethod.STANDARD);
        return this.byNumber;
    }

    /**
     * @return the range of the bins
     */
    public DoubleRange getRange() {
        Preconditions.checkState(
                method == BinningTypes.BinningMethod.STANDARD);
        return this.range;
    }

    /**
     * @return the compound set UUID
     */
    public UUID getCsetUuid() {
        Preconditions.checkState(
                method == BinningTypes.BinningMethod.TARGETED);
        return csetUuid;
    }

    /**
     * @return the absolute bin definition file
     */
    public Path getBinDefFile() {
        Preconditions.checkState(
                method == BinningTypes.BinningMethod.CUSTOM);
        return this.binDefFile;
    }

    /**
     * @return the regions to exclude from  bins
     */
    public DoubleRange[] getExcludeRegions() {
        return this.excludeRegions.clone();
    }

    /**
     * @return the bin target line mode
     */
    public BinningTypes.TargetLine getTargetLine() {
        return this.targetLine;
    }

    /**
     * @return the bin normalization mode
     */
    public BinningTypes.Normalization getNormalization() {
        return this.normalization;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof BinningConfig) {
            BinningConfig that = (BinningConfig) o;
            result =
                    (this.method == that.method)
                    && ObjectUtils.areEqual(this.size, that.size)
                    && (this.byNumber == that.byNumber)
                    && ObjectUtils.areEqual(this.range, that.range)
                    && Arrays.deepEquals(this.excludeRegions, that.excludeRegions)
                    && ObjectUtils.areEqual(this.csetUuid, that.csetUuid)
                    && ObjectUtils.areEqual(this.binDefFile, that.binDefFile)
                    && (this.targetLine == that.targetLine)
                    && (this.normalization == that.normalization);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hashCode =
                3 * this.targetLine.hashCode()
                + 7 * this.normalization.hashCode()
                + Arrays.hashCode(this.excludeRegions);

        switch (this.method) {
        case STANDARD:
            hashCode +=
                    11 * this.size
                    + 13 * this.range.hashCode()
                    + (this.byNumber ? 73 : 37);
            break;
        case TARGETED:
            hashCode += this.csetUuid.hashCode();
            break;
        case CUSTOM:
            hashCode += this.binDefFile.hashCode();
            break;
        default:
            break;
        }

        return hashCode;
    }

    @Override
    public String toString() {
        String method = null;
        switch (this.method) {
        case STANDARD:
            method =
                    "[ size: " + this.size + " ], "
                    + this.range.toString()
                    + ", [ byNumber: " + this.byNumber + " ]";
            break;
        case TARGETED:
            method = "[ csetUUID: " + this.csetUuid + " ]";
            break;
        case CUSTOM:
            method = "[ binDefFile: " + this.binDefFile + " ]";
            break;
        default:
            break;
        }
        return "[ " + this.method + ": " + method
                + ", darkRegions: " + Arrays.toString(this.excludeRegions)
                + ", target: " + targetLine
                + ", norm: " + normalization + " ]";
    }

}

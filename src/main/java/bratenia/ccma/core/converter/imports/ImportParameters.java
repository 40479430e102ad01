package bratenia.ccma.core.converter.imports;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.chemistry.SampleType;
import bratenia.ccma.core.converter.imports.formats.ImportTask;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The parameters with which a spectrum file is imported: what is known of the sample, its reference (the chemical
 * shift indicator), its solvent and its acquisition, and how the points are processed (zero fill, phasing, baseline
 * and shim correction, line broadening and water suppression).
 */
public class ImportParameters {

    /**
     * The baseline correction applied on import.
     */
    public enum BaselineType {

        /** No baseline correction. */
        NONE("none"),

        /** A straight line between breakpoints. */
        LINEAR("linear"),

        /** A spline through breakpoints found in the spectrum. */
        CMX_SPLINE("cmxspline");

        private final String key;

        private BaselineType(String key) {
            this.key = key;
        }

        /**
         * @return the name under which the type is stored, for example in the preferences.
         */
        public String getKey() {
            return key;
        }

        /**
         * @param name the name under which a type is stored
         * @return the type stored under that name, ignoring case, or {@link #NONE} for an unknown name
         */
        public static BaselineType fromName(String name) {
            for (BaselineType type : values()) {
                if (type.key.equalsIgnoreCase(String.valueOf(name).trim())) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * A baseline correction: its type and the numeric settings of that type.
     */
    public static final class BaselineCorrection {

        private final BaselineType type;
        private final ImmutableMap<String, Double> settings;

        public BaselineCorrection(BaselineType type) {
            this(type, ImmutableMap.of());
        }

        /**
         * @param type the type of correction
         * @param settings the settings of the type, by name
         */
        public BaselineCorrection(BaselineType type, Map<String, ? extends Number> settings) {
            this.type = Preconditions.checkNotNull(type);
            this.settings = ImmutableMap.copyOf(Maps.transformValues(settings, Number::doubleValue));
        }

        public BaselineType getType() {
            return type;
        }

        /** @return the settings of the type, by name */
        public Map<String, Double> getSettings() {
            return settings;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BaselineCorrection && ((BaselineCorrection) obj).type == type
                && ((BaselineCorrection) obj).settings.equals(settings);
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + settings.hashCode();
        }
    }

    /**
     * What is known of the sample: its pH and the uncertainty of that pH.
     */
    public static final class SampleSetup {

        private final PhValue ph;
        private final double phUncertainty;

        /**
         * @param ph the sample's pH
         * @param phUncertainty the uncertainty of the pH, in pH units
         */
        public SampleSetup(PhValue ph, double phUncertainty) {
            Preconditions.checkArgument(phUncertainty >= 0);
            this.ph = Preconditions.checkNotNull(ph);
            this.phUncertainty = phUncertainty;
        }

        public PhValue getPh() {
            return ph;
        }

        public double getPhUncertainty() {
            return phUncertainty;
        }
    }

    /**
     * The sample's reference: the kind of chemical shift indicator (CSI) added to it and its concentration.
     */
    public static final class ReferenceSetup {

        private final SampleType sampleType;
        private final Concentration concentration;

        public ReferenceSetup(SampleType sampleType, Concentration concentration) {
            this.sampleType = Preconditions.checkNotNull(sampleType);
            this.concentration = Preconditions.checkNotNull(concentration);
        }

        public SampleType getSampleType() {
            return sampleType;
        }

        public Concentration getConcentration() {
            return concentration;
        }
    }

    /**
     * The sample's solvent, taken where the spectrometer file names none.
     */
    public static final class SolventSetup {

        private final String solvent;

        public SolventSetup(String solvent) {
            this.solvent = Preconditions.checkNotNull(solvent);
        }

        public String getSolvent() {
            return solvent;
        }
    }

    /**
     * The acquisition's time, taken where the spectrometer file records none.
     */
    public static final class AcquisitionSetup {

        private final long acquisitionTime;

        /**
         * @param acquisitionTime the time of the acquisition in ms, or -1 when unknown
         */
        public AcquisitionSetup(long acquisitionTime) {
            this.acquisitionTime = acquisitionTime;
        }

        /** @return the time of the acquisition in ms, or -1 when unknown */
        public long getAcquisitionTime() {
            return acquisitionTime;
        }
    }

    private final SampleSetup sampleSetup;
    private final ReferenceSetup referenceSetup;
    private final SolventSetup solventSetup;
    private final AcquisitionSetup acquisitionSetup;
    private final int zeroFill;
    private final boolean autoPhasing;
    private final BaselineCorrection baselineCorrection;
    private final double shimCorrection;
    private final double lineBroadening;
    private final boolean waterSuppression;
    private final String comment;

    /**
     * @param sampleSetup the sample's pH
     * @param referenceSetup the sample's chemical shift indicator
     * @param solventSetup the sample's solvent
     * @param acquisitionSetup the acquisition's time
     * @param zeroFill the number of points an FID is zero filled to, or {@link ImportTask.ImportMode#AUTO}'s value
     * @param autoPhasing true to phase the spectrum automatically
     * @param baselineCorrection the baseline correction
     * @param shimCorrection the line width in Hz that the shim correction gives the reference peak, 0 for the
     *    width it has, or a negative value for no shim correction
     * @param lineBroadening the exponential line broadening in Hz
     * @param waterSuppression true to delete the water peak
     * @param comment the comment given to the spectrum, or null for the file's comment
     */
    public ImportParameters(SampleSetup sampleSetup, ReferenceSetup referenceSetup, SolventSetup solventSetup,
            AcquisitionSetup acquisitionSetup, int zeroFill, boolean autoPhasing,
            BaselineCorrection baselineCorrection, double shimCorrection, double lineBroadening,
            boolean waterSuppression, String comment) {
        this.sampleSetup = Preconditions.checkNotNull(sampleSetup);
        this.referenceSetup = Preconditions.checkNotNull(referenceSetup);
        this.solventSetup = Preconditions.checkNotNull(solventSetup);
        this.acquisitionSetup = Preconditions.checkNotNull(acquisitionSetup);
        this.zeroFill = zeroFill;
        this.autoPhasing = autoPhasing;
        this.baselineCorrection = Preconditions.checkNotNull(baselineCorrection);
        this.shimCorrection = shimCorrection;
        this.lineBroadening = lineBroadening;
        this.waterSuppression = waterSuppression;
        this.comment = comment;
    }

    public SampleSetup getSampleSetup() {
        return sampleSetup;
    }

    public ReferenceSetup getReferenceSetup() {
        return referenceSetup;
    }

    public SolventSetup getSolventSetup() {
        return solventSetup;
    }

    public AcquisitionSetup getAcquisitionSetup() {
        return acquisitionSetup;
    }

    /** @return the number of points an FID is zero filled to, or {@link ImportTask.ImportMode#AUTO}'s value */
    public int getZeroFill() {
        return zeroFill;
    }

    public boolean isAutoPhasing() {
        return autoPhasing;
    }

    public BaselineCorrection getBaselineCorrection() {
        return baselineCorrection;
    }

    /**
     * @return the line width in Hz that the shim correction gives the reference peak, 0 for the width it has, or a
     *    negative value for no shim correction
     */
    public double getShimCorrection() {
        return shimCorrection;
    }

    /** @return the exponential line broadening in Hz */
    public double getLineBroadening() {
        return lineBroadening;
    }

    public boolean isWaterSuppression() {
        return waterSuppression;
    }

    /** @return the comment given to the spectrum, or null for the file's comment */
    public String getComment() {
        return comment;
    }
}

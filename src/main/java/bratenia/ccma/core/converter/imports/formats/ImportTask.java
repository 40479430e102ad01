package bratenia.ccma.core.converter.imports.formats;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.core.conversion.input.ConversionError;
import bratenia.ccma.core.conversion.input.Messages;
import bratenia.ccma.core.conversion.input.formats.SpectrumFile;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.data.spectrum.effect.BaselineEffect;
import bratenia.ccma.core.data.spectrum.effect.Effect;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.ccma.core.data.spectrum.effect.ExpFidwEffect;
import bratenia.ccma.core.data.spectrum.effect.PhasingEffect;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.core.data.spectrum.effect.WaterDeletionEffect;
import bratenia.ccma.core.model.spectrum.fitting.ShimPeakFinder;
import bratenia.ccma.core.processing.BaselineCorrector;
import bratenia.ccma.core.processing.FourierTransform;
import bratenia.ccma.core.processing.Phasing;
import bratenia.ccma.core.processing.ShimCorrector;
import bratenia.ccma.core.processing.WaterSuppression;
import bratenia.ccma.shimcorrection.ShimCorrections;
import bratenia.ccma.spectrum.CalibrationPeak;
import bratenia.ccma.spectrum.Fid;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.files.FileUtils;
import bratenia.utils.math.Complex;
import bratenia.utils.math.MathUtils;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javafx.geometry.Point2D;

/**
 * The base of the tasks that import a spectrum file. A task is made of steps, which a subclass chooses in
 * {@link #buildSteps()}; {@link #run} takes the opened file's points as a spectrum, runs the steps on them in
 * order, and records each step that changed the points in the spectrum's effect history.
 */
public abstract class ImportTask {

    /**
     * How the number of points of an imported FID is chosen (zero filling).
     */
    public enum ImportMode {

        /** The number of points is chosen from the data. */
        AUTO(-1);

        /**
         * AUTO stores -1. The load step picks the point count itself for any zero fill that is not
         * above 0.
         */
        private final int value;

        private ImportMode(int value) {
            this.value = value;
        }

        /**
         * @return the value under which the mode is stored, for example in the preferences.
         */
        public int getValue() {
            return value;
        }
    }

    /** A step of an import: its name, for the conversion log, and what it does to the import's points. */
    private static final class Step {

        private final String name;
        private final Consumer<Conversion> action;

        Step(String name, Consumer<Conversion> action) {
            this.name = name;
            this.action = action;
        }
    }

    /** The state of one import: the file, the settings, the points and the spectrum they become. */
    private static final class Conversion {

        private final SpectrumFile file;
        private final ImportParameters params;
        private final List<ConversionError> problems;
        private final StringBuilder log;
        private final PeakList spectrum = new PeakList();
        /**
         * The points as the steps leave them. Each step replaces the array instead of writing into
         * it.
         */
        private Complex[] points;
        /**
         * True while the points are an FID. Every frequency-domain step skips its work while this
         * is set, and commit stores nothing.
         */
        private boolean timeDomain;
        /**
         * Set by the first commit that stores points, so 0 ppm is placed only once per import.
         */
        private boolean calibrated;

        Conversion(SpectrumFile file, ImportParameters params, List<ConversionError> problems, StringBuilder log) {
            this.file = file;
            this.params = params;
            this.problems = problems;
            this.log = log;
            // A copy of the array, so replacing points never changes the file's own array.
            this.points = file.getData().clone();
        }

        void note(String text) {
            log.append("  ").append(text).append(FileUtils.LINE_SEPARATOR);
        }

        void record(Effect effect) {
            // Each step that changed the points appends one effect, in the order the steps ran.
            spectrum.setEffectHistory(EffectHistory.append(spectrum.getEffectHistory(), effect));
        }
    }

    private final ImportSettings settings;
    private final List<Step> steps = new ArrayList<>();

    /**
     * @param settings the settings of the kind of file this task imports
     */
    protected ImportTask(ImportSettings settings) {
        this.settings = Preconditions.checkNotNull(settings);
    }

    /**
     * Chooses the steps; a subclass calls this from its constructor.
     */
    protected void initialize() {
        // Cleared first, so calling this again rebuilds the steps instead of adding them twice.
        // The base constructor does not call buildSteps, so a subclass can set its own fields
        // before its steps are chosen.
        steps.clear();
        buildSteps();
    }

    /**
     * Chooses the steps of this task, in the order they run, by calling the add…Step methods.
     */
    protected abstract void buildSteps();

    /** @return the settings of the kind of file this task imports */
    public ImportSettings getSettings() {
        return settings;
    }

    /** @return the names of the steps, in the order they run */
    public List<String> getStepNames() {
        final List<String> names = new ArrayList<>();
        for (Step step : steps) {
            names.add(step.name);
        }
        return names;
    }

    /**
     * Imports an opened file. Without a load step, the file's points are taken as a frequency-domain spectrum.
     * Not on the FX thread: the transforms run on the calling thread.
     *
     * @param file the opened file, with points
     * @param params how the file is imported
     * @param problems where the problems met are added
     * @param log where the conversion log is written
     * @return the spectrum
     */
    public PeakList run(SpectrumFile file, ImportParameters params, List<ConversionError> problems,
            StringBuilder log) {
        // A file without points fails here, before anything is logged or put on the spectrum.
        Preconditions.checkNotNull(file.getData());
        final Conversion conversion = new Conversion(file, params, problems, log);
        // Acquisition values go on the spectrum before any step runs. Shim correction and water
        // suppression read the spectrum, not the points.
        readAcquisition(conversion);
        for (Step step : steps) {
            log.append(step.name).append(FileUtils.LINE_SEPARATOR);
            step.action.accept(conversion);
        }
        if (conversion.timeDomain) {
            // an FID that no step transformed is transformed as it is
            conversion.points = FourierTransform.transform(conversion.points, 0d, file.getSpectralWidth());
            conversion.timeDomain = false;
        }
        // A final commit stores the points even where the last step did not commit. Calibration is
        // not repeated if a step already placed 0 ppm.
        commit(conversion);
        return conversion.spectrum;
    }

    /** Loads the file's points: an FID is zero filled to the import's number of points. */
    protected void addLoadStep() {
        steps.add(new Step("Load", conversion -> {
            // A processed file is a spectrum. Anything else is an FID and stays in the time domain
            // until a transform.
            conversion.timeDomain = !conversion.file.isProcessed();
            final int count = conversion.points.length;
            if (conversion.timeDomain) {
                final int zeroFill = conversion.params.getZeroFill();
                // A zero fill above 0 is taken as the size. Otherwise the size is the power of two
                // at or above twice the count: 3000 points give 8192.
                final int size = zeroFill > 0 ? zeroFill : MathUtils.ceilingPowerOfTwo(2 * count);
                conversion.points = FourierTransform.zeroFill(conversion.points, size);
                conversion.note("FID of " + count + " points, zero filled to " + size);
            } else {
                conversion.note("Spectrum of " + count + " points");
            }
        }));
    }

    /** Fourier transforms an FID, after its exponential line broadening; a spectrum is left as it is. */
    protected void addTransformStep() {
        steps.add(new Step("Fourier transform", conversion -> {
            if (conversion.timeDomain) {
                final double lineBroadening = conversion.params.getLineBroadening();
                final double spectralWidth = conversion.file.getSpectralWidth();
                conversion.points = FourierTransform.transform(conversion.points, lineBroadening, spectralWidth);
                conversion.timeDomain = false;
                // The effect is recorded only for a nonzero broadening, but the log notes the
                // value either way.
                if (lineBroadening != 0d) {
                    conversion.record(new ExpFidwEffect(lineBroadening, conversion.points.length));
                }
                conversion.note("Line broadening " + lineBroadening + " Hz");
            }
            // Commits even when the file was already a spectrum, so such a file gets its points
            // and 0 ppm here.
            commit(conversion);
        }));
    }

    /** Broadens the lines of a spectrum by the exponential line broadening of the settings. */
    protected void addLineBroadeningStep() {
        steps.add(new Step("Line broadening", conversion -> {
            final double lineBroadening = conversion.params.getLineBroadening();
            // Skipped while the points are still an FID, and for a broadening of 0, which leaves
            // the history unchanged.
            if (lineBroadening != 0d && !conversion.timeDomain) {
                final double spectralWidth = conversion.file.getSpectralWidth();
                conversion.points = FourierTransform.broaden(conversion.points, lineBroadening, spectralWidth);
                conversion.record(new ExpFidwEffect(lineBroadening, conversion.points.length));
                conversion.note("Line broadening " + lineBroadening + " Hz");
                commit(conversion);
            }
        }));
    }

    /** Phases the spectrum automatically, when the settings ask for it. */
    protected void addPhaseStep() {
        steps.add(new Step("Phasing", conversion -> {
            if (conversion.params.isAutoPhasing() && !conversion.timeDomain) {
                final double[] phase = Phasing.autoPhase(conversion.points);
                // phase[0] is the zero-order angle and phase[1] the first-order angle, in degrees
                // as the note shows.
                conversion.points = Phasing.phase(conversion.points, phase[0], phase[1]);
                conversion.record(new PhasingEffect(phase[0], phase[1]));
                conversion.note("Zero order " + phase[0] + "\u00b0, first order " + phase[1] + "\u00b0");
                commit(conversion);
            }
        }));
    }

    /** Corrects the baseline, with the correction of the settings. */
    protected void addBaselineStep() {
        steps.add(new Step("Baseline correction", conversion -> {
            final ImportParameters.BaselineCorrection correction = conversion.params.getBaselineCorrection();
            if (correction.getType() != BaselineType.NONE && !conversion.timeDomain) {
                final double[] real = real(conversion.points);
                // Breakpoints are found on the real part only. The baseline is subtracted from the
                // real part, and the imaginary part is kept point for point.
                final Point2D[] breakpoints = BaselineCorrector.findBreakpoints(real, correction);
                final double[] baseline = BaselineCorrector.baseline(real.length, breakpoints, correction.getType());
                final Complex[] corrected = new Complex[real.length];
                for (int i = 0; i < corrected.length; i++) {
                    corrected[i] = new Complex(real[i] - baseline[i], conversion.points[i].getImag());
                }
                conversion.points = corrected;
                conversion.record(new BaselineEffect(correction, breakpoints));
                conversion.note(correction.getType().getKey() + " through " + breakpoints.length + " breakpoints");
                commit(conversion);
            }
        }));
    }

    /** Corrects the line shape from the reference peak, when the settings ask for it. */
    protected void addShimStep() {
        steps.add(new Step("Shim correction", conversion -> {
            final double width = conversion.params.getShimCorrection();
            // A negative width turns the correction off. A width of 0 or more turns it on.
            if (width >= 0d && !conversion.timeDomain) {
                // Built from the spectrum as last committed, so it sees the points and 0 ppm of
                // the previous commit.
                final ShimCorrection correction = ShimCorrections.createShimCorrection(conversion.spectrum, false);
                // With no reference peak to correct from, a non-fatal problem is reported and the
                // points stay as they are.
                if (correction == null) {
                    conversion.problems.add(new ConversionError() {
                        @Override
                        public String getDescription() {
                            return Messages.convErrorShimCorrectionDesc$;
                        }

                        @Override
                        public boolean isFatal() {
                            return false;
                        }
                    });
                } else {
                    conversion.points = ShimCorrector.correct(conversion.points, correction,
                        conversion.spectrum.convertFrequencySpan(FrequencyUnit.HZ, FrequencyUnit.PTS, width));
                    conversion.record(correction);
                    conversion.note("Reference peak at point " + correction.getPeakIndex() + ", half width "
                        + correction.getHalfWidth() + " points");
                    commit(conversion);
                }
            }
        }));
    }

    /** Deletes the water peak, when the settings ask for it. */
    protected void addWaterSuppressionStep() {
        steps.add(new Step("Water suppression", conversion -> {
            if (conversion.params.isWaterSuppression() && !conversion.timeDomain) {
                // The range is in points, as the note prints, and is recorded so the deletion
                // stays in the history.
                final DoubleRange range = WaterSuppression.waterRange(conversion.spectrum);
                conversion.points = WaterSuppression.delete(conversion.points, range);
                conversion.record(new WaterDeletionEffect(range));
                conversion.note("Deleted points " + range.lowerBound() + " to " + range.upperBound());
                commit(conversion);
            }
        }));
    }

    /** Gives the spectrum what the file records of the acquisition and what the settings say of the sample. */
    private static void readAcquisition(Conversion conversion) {
        final SpectrumFile file = conversion.file;
        final ImportParameters params = conversion.params;
        final PeakList spectrum = conversion.spectrum;

        spectrum.setMagnetFreq(file.getReferenceFrequency());
        spectrum.setSpectralWidth(file.getSpectralWidth());
        spectrum.setNumTransients(file.getScanCount());
        spectrum.setTemperature(file.getTemperature());
        // A negative file time means the file records none. The time from the settings is used
        // then, and that may itself be -1 for unknown.
        final long acquisitionTime = file.getAcquisitionTime() >= 0 ? file.getAcquisitionTime()
            : params.getAcquisitionSetup().getAcquisitionTime();
        spectrum.setAcquisitionDate(acquisitionTime);
        spectrum.setConversionDate(System.currentTimeMillis());
        // A comment in the settings replaces the file's. A null one keeps the file's.
        spectrum.setComment(params.getComment() != null ? params.getComment() : file.getComment());
        spectrum.setPh(params.getSampleSetup().getPh());
        spectrum.setPhUncertainty(params.getSampleSetup().getPhUncertainty());

        // The file's solvent is used unless it reports the default solvent, which counts as none
        // named. In that case the solvent from the settings is used.
        final String solvent = SpectrumFile.DEFAULT_SOLVENT.equals(file.getSolvent())
            ? params.getSolventSetup().getSolvent() : file.getSolvent();
        conversion.note("Magnet " + file.getReferenceFrequency() + " MHz, spectral width " + file.getSpectralWidth()
            + " Hz, solvent " + solvent + (acquisitionTime >= 0 ? ", acquired " + new Date(acquisitionTime) : ""));
    }

    /**
     * Makes the points the spectrum's; the first time, also places 0 ppm: where the file says, moved to the top
     * of the reference peak found near it.
     */
    private static void commit(Conversion conversion) {
        // An FID is never stored as the spectrum; it waits for a transform.
        if (conversion.timeDomain) {
            return;
        }
        final PeakList spectrum = conversion.spectrum;
        final int count = conversion.points.length;
        final double[] imaginary = new double[count];
        for (int i = 0; i < count; i++) {
            imaginary[i] = conversion.points[i].getImag();
        }
        spectrum.setFid(Fid.of(real(conversion.points), imaginary));
        spectrum.setFreqDomainSize(count);

        if (!conversion.calibrated) {
            conversion.calibrated = true;
            final ImportParameters.ReferenceSetup reference = conversion.params.getReferenceSetup();
            final double upperBound = conversion.file.getUpperBound();
            // Double.MAX_VALUE means the file gives no position, so 0 ppm goes on the last point.
            // Otherwise the bound is a fraction of the count: 0.25 with 4096 points gives index
            // 1024.
            final double zeroIndex = upperBound == Double.MAX_VALUE ? count - 1 : upperBound * count;
            // The file's position is set first, so the spectrum already has a calibration peak
            // while the reference peak is searched. It stays when no peak is fitted.
            spectrum.setCalibPeak(new CalibrationPeak(reference.getSampleType(), reference.getConcentration(), 0d,
                zeroIndex, 0d, false));

            final double[] peak = ShimPeakFinder.fitPeak(spectrum, spectrum.getSearchRange());
            if (peak != null) {
                // The found position peak[1] replaces the file's. The last flag is true here and
                // false for the file's position.
                spectrum.setCalibPeak(new CalibrationPeak(reference.getSampleType(), reference.getConcentration(),
                    0d, peak[1], 0d, true));
            }
            conversion.note("0 ppm at point " + spectrum.getCalibPeak().getPeakIndex()
                + (peak != null ? " (reference peak found)" : " (as the file says)"));
        }
    }

    private static double[] real(Complex[] points) {
        final double[] real = new double[points.length];
        for (int i = 0; i < real.length; i++) {
            real[i] = points[i].getReal();
        }
        return real;
    }
}

package bratenia.ccma.gui.actions.undo.edits.spectrum;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.core.conversion.input.Messages;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.core.processing.ShimCorrector;
import bratenia.ccma.gui.Annotator;
import bratenia.ccma.shimcorrection.ShimCorrections;
import bratenia.ccma.spectrum.Fid;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.log.Log;
import bratenia.utils.math.Complex;

import com.google.common.base.Preconditions;

/**
 * Corrects the line shape of the annotated spectrum from its reference peak ({@link ShimCorrections}), and records
 * the correction in the spectrum's effect history; undone by the edit that puts back the points and the history the
 * spectrum had before. Runs off the FX thread.
 */
public final class ShimCorrectionEdit extends BaseCommand {

    private final Annotator annotator;
    private final double width;
    private final Fid fid;
    private final EffectHistory history;
    private Fid previousFid;
    private EffectHistory previousHistory;

    /**
     * @param annotator what the edit works on
     * @param width the width at half height, in Hz, that the reference peak is given; 0 for the width it has
     */
    public ShimCorrectionEdit(Annotator annotator, double width) {
        this(annotator, width, null, null);
    }

    private ShimCorrectionEdit(Annotator annotator, double width, Fid fid, EffectHistory history) {
        super(false, true);
        this.annotator = Preconditions.checkNotNull(annotator);
        this.width = width;
        this.fid = fid;
        this.history = history;
        setShortDescription(Messages.shimCorrectionEditName$);
        setLongDescription(Messages.shimCorrectionEditName$);
    }

    @Override
    public void run() {
        super.run();
        final PeakList peaks = annotator.getSession().getPeakList();
        previousFid = peaks.getFid();
        previousHistory = peaks.getEffectHistory();
        if (fid != null) {
            peaks.setFid(fid);
            peaks.setEffectHistory(history);
            return;
        }

        final ShimCorrection correction = ShimCorrections.createShimCorrection(peaks, false);
        if (correction == null) {
            Log.logObject("No shim correction: the spectrum has no reference peak");
            return;
        }
        final double[] real = previousFid.getReal();
        final double[] imaginary = previousFid.getImaginary();
        final Complex[] points = new Complex[real.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Complex(real[i], imaginary[i]);
        }
        final Complex[] corrected = ShimCorrector.correct(points, correction,
            peaks.convertFrequencySpan(FrequencyUnit.HZ, FrequencyUnit.PTS, width));
        for (int i = 0; i < corrected.length; i++) {
            real[i] = corrected[i].getReal();
            imaginary[i] = corrected[i].getImag();
        }
        peaks.setFid(Fid.of(real, imaginary));
        peaks.setEffectHistory(EffectHistory.append(previousHistory, correction));
    }

    /** @return the edit that puts back the points and the effect history the spectrum had before this one ran */
    @Override
    public Command getInverse() {
        Preconditions.checkState(previousFid != null, "The edit has not run");
        return new ShimCorrectionEdit(annotator, width, previousFid, previousHistory);
    }
}

package bratenia.ccma.gui.actions.undo.edits.spectrum;

import bratenia.ccma.actions.ActionNames;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.gui.Annotator;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;

import com.google.common.base.Preconditions;

/**
 * Sets the pH of the sample and its tolerance (the pH's uncertainty) in the annotated spectrum; undone by the edit
 * that sets the values the spectrum had before.
 */
public final class SetPhEdit extends BaseCommand {

    private final Annotator annotator;
    private final PhValue ph;
    private final double tolerance;
    private PhValue previousPh;
    private double previousTolerance;

    /**
     * @param annotator what the edit works on
     * @param ph the sample's pH
     * @param tolerance the pH's uncertainty, not negative
     */
    public SetPhEdit(Annotator annotator, PhValue ph, double tolerance) {
        super(true, true);
        Preconditions.checkArgument(tolerance >= 0d);
        this.annotator = Preconditions.checkNotNull(annotator);
        this.ph = Preconditions.checkNotNull(ph);
        this.tolerance = tolerance;
        setShortDescription(ActionNames.moduletPhModelName$);
        setLongDescription(ActionNames.moduletPhModelName$);
    }

    @Override
    public void run() {
        super.run();
        final PeakList peaks = annotator.getSession().getPeakList();
        previousPh = peaks.getPh();
        previousTolerance = peaks.getPhUncertainty();
        peaks.setPh(ph);
        peaks.setPhUncertainty(tolerance);
    }

    /** @return the edit that sets the values the spectrum had before this one ran */
    @Override
    public Command getInverse() {
        Preconditions.checkState(previousPh != null, "The edit has not run");
        return new SetPhEdit(annotator, previousPh, previousTolerance);
    }
}

package bratenia.ccma.d.dialog.compset;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * A step of the Add Compounds wizard that chooses the spectrometer frequencies of the reference compounds to add:
 * those of the reference packs that ship with the program, less the excluded ones. There is one step for real and
 * one for simulated reference compounds; a step is shown only while reference compounds are to be added, and of its
 * kind.
 */
final class ReferenceStep extends WizardStep
{
    /** The frequency (MHz) in the name of a reference pack. */
    private static final Pattern FREQUENCY = Pattern.compile("(\\d+)MHz");

    private final CompSetModel model;
    private final boolean simulated;
    private final VBox boxes = new VBox(Sizes.em(0.5));
    private final StateListener listener = key -> refreshState();

    /**
     * @param excluded the frequencies (Integers) not offered.
     * @param simulated true for the step of simulated reference compounds.
     * @param wizard the wizard.
     */
    ReferenceStep(Set excluded, boolean simulated, Wizard wizard)
    {
        super(simulated ? "simulatedReferenceStep" : "referenceStep", wizard,
            simulated ? Messages.addCompsWizardSimRefHeading$ : Messages.addCompsWizardRefHeading$);
        this.model = (CompSetModel) wizard.getResult();
        this.simulated = simulated;

        Set<Integer> installed = ChangeManager.getInstance().getRatings(true);
        for (Integer freq : shippedFrequencies())
        {
            if (!excluded.contains(freq))
            {
                CheckBox box = new CheckBox(Messages.printf(Messages.addCompsWizardRefFreqText$, freq));
                box.setUserData(freq);
                box.setSelected(!installed.contains(freq));
                box.setOnAction(event -> updateFreqs());
                boxes.getChildren().add(box);
            }
        }
        getChildren().add(new VBox(Sizes.em(1.0), new Label(Messages.addCompsWizardRefText$), boxes));
        model.addListener(listener, CompSetModel.Property.ADD_REF_COMPS, CompSetModel.Property.REF_ARE_SIMULATED);
        refreshState();
    }

    @Override
    protected void activate()
    {
        updateFreqs();
    }

    @Override
    protected void dispose()
    {
        model.removeListener(listener);
    }

    private void refreshState()
    {
        setIncluded(model.getAddRefComps() && simulated == model.isRefAreSimulated());
    }

    private void updateFreqs()
    {
        Set<Integer> freqs = new HashSet<>();
        boxes.getChildren().stream().map(node -> (CheckBox) node).filter(CheckBox::isSelected)
            .forEach(box -> freqs.add((Integer) box.getUserData()));
        model.setRefFreqs(freqs);
        setComplete(!freqs.isEmpty());
    }

    /** @return the frequencies of the reference packs that ship with the program. */
    static Set<Integer> shippedFrequencies()
    {
        Set<Integer> freqs = new TreeSet<>();
        Matcher matcher = FREQUENCY.matcher(PackUtils.REFERENCE_PACK);
        while (matcher.find())
        {
            freqs.add(Integer.valueOf(matcher.group(1)));
        }
        return ImmutableSet.copyOf(freqs);
    }
}

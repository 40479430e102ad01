/*
 * Checks the pH step of TitrationPresenter against an Annotator stub. The stub's session yields a
 * bare PeakList, its execute runs edits on a CommandInvoker and waits, and its annotate stores the
 * marked points in marks. The first test picks a pH target, applies it, then undoes and redoes it.
 * The second runs each PhIndicator through absorbances and back.
 */
package bratenia.ccma.titration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.chemistry.PhIndicator;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.gui.Annotator;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.command.Command;
import bratenia.utils.command.CommandInvoker;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TitrationPresenterTest
{
    /**
     * The fields are instance fields, so each test gets a fresh spectrum and invoker; the invoker
     * is stopped after each test.
     */
    private final PeakList peaks = new PeakList();
    private final CommandInvoker invoker = new CommandInvoker("TitrationTest", null);
    /**
     * Each annotate replaces marks with an immutable copy, so a reference kept earlier, such as
     * before, keeps the old points.
     */
    private List<?> marks = ImmutableList.of();

    private final Annotator annotator = new Annotator()
    {
        @Override
        public Session getSession()
        {
            return () -> peaks;
        }

        @Override
        public void execute(Command edit)
        {
            invoker.executeAndWait(edit);
        }

        @Override
        public void annotate(Iterable<?> points)
        {
            marks = ImmutableList.copyOf(points);
        }
    };

    @BeforeAll
    static void startFx()
    {
        JavaFX.initialize();
    }

    @AfterEach
    void stop()
    {
        invoker.stop();
    }

    @Test
    void theChosenPhIsAppliedAsAnEditThatIsUndoneAndRedone()
    {
        // 4000 Hz at 400 MHz spans 10 ppm. The pH starts at 7.0 ± 0.5, the values undo must return
        // to.
        peaks.setMagnetFreq(400.0);
        peaks.setSpectralWidth(4000.0);
        peaks.setPh(new PhValue(7.0));
        peaks.setPhUncertainty(0.5);

        final TitrationPresenter presenter = new TitrationPresenter(annotator);
        presenter.start();
        // imidazole's two peaks, formate's and DFTMP's
        assertEquals(4, marks.size());
        final List<?> before = marks;

        // Choosing a new target marks new points before anything is applied.
        presenter.setCurrentState(new TitrationPresenter.PhTarget(new PhValue(6.2), 0.1));
        assertNotEquals(before, marks);
        // apply goes through annotator.execute, which runs the edit on the invoker; that is why
        // invoker.undo can reverse it.
        presenter.apply();
        assertEquals(6.2, peaks.getPh().getValue(), 1e-9);
        assertEquals(0.1, peaks.getPhUncertainty(), 1e-9);

        invoker.undo();
        assertEquals(7.0, peaks.getPh().getValue(), 1e-9);
        assertEquals(0.5, peaks.getPhUncertainty(), 1e-9);
        invoker.redo();
        assertEquals(6.2, peaks.getPh().getValue(), 1e-9);
        assertEquals(0.1, peaks.getPhUncertainty(), 1e-9);
    }

    @Test
    void indicatorsReadBackThePhTheirPeaksStandAt()
    {
        for (PhIndicator indicator : PhIndicator.ALL_INDICATORS)
        {
            // A pH half a unit above each indicator's lower bound is taken to absorbances and
            // back. It must return within 1e-6.
            final double pH = indicator.getRange().lowerBound() + 0.5;
            assertEquals(pH, indicator.fromAbsorbances(indicator.toAbsorbances(new PhValue(pH))).getValue(), 1e-6,
                indicator.getName());
        }
    }
}

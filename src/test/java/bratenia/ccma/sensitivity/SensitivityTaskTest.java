/*
 * Checks SensitivityTask in a Customizer document window. Running it rewrites pH-dependent peak
 * centres and cluster windows as new expressions that keep their values, and undo puts the old
 * expressions back. Unlicensed.start and the registration of the curve functions run once for the
 * class, as the test compounds call phcurve. Each test launches its own window and closes its
 * stage in a finally block. The locale test also restores the default locale there.
 */
package bratenia.ccma.sensitivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.CurveFunctions;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.Windows;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.sensitivity.undo.SensitivityTask;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pH sensitivities rewrite the centres and transform windows as pH expressions, undoably. */
class SensitivityTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
        CurveFunctions.registerFunctions();
    }

    /**
     * A short helper, so the compound set-up reads as plain expression text.
     */
    private static Expression x(String text)
    {
        return Expression.parse(text);
    }

    @Test
    void centresAndWindowsBecomePhExpressionsThatKeepTheirValues()
    {
        Document document = Windows.launch(null);
        try
        {
            DocumentState state = document.getState();
            Compound compound = new Compound();
            // Cluster 0 holds two peaks whose centres follow phcurve, the second offset by 0.1.
            // Cluster 1 holds one fixed peak at 5.0, with its cluster alpha set to 4.9.
            compound.addCluster();
            compound.addPeak(0, x("1"), x("phcurve(ph, 1, 7, 2.0, 4.0)"), x("1"));
            compound.addPeak(0, x("1"), x("phcurve(ph, 1, 7, 2.0, 4.0)+0.1"), x("1"));
            compound.addCluster();
            compound.addPeak(1, x("1"), x("5.0"), x("1"));
            compound.setClusterAlpha(1, x("4.9"));
            state.setCompound(compound);
            // The old expression of the moving peak is kept, both to compare values and to check
            // undo.
            Expression moving = compound.getPeakAlpha(0, 1);

            Windows.run(document, new SensitivityTask(document));
            // After the task, the moving peak uses bphcurve and cluster 0's beta uses
            // btransformwindow. Cluster 1's lower bound stays at 4.9.
            assertTrue(compound.getPeakAlpha(0, 1).getExpressionString().contains("bphcurve"));
            assertTrue(compound.getClusterBeta(0).getExpressionString().contains("btransformwindow"));
            assertEquals(4.9, compound.getClusterBounds(1).lowerBound());
            // At pH 5.5, 7.0 and 8.5 the rewritten centre must match the old expression within
            // 1e-4, and the fixed peak must stay at 5.0. Cluster 0's bounds must also contain its
            // centre, so only the form changes, not the values.
            for (double ph : new double[] { 5.5, 7.0, 8.5 })
            {
                state.setPh(ph);
                assertEquals(moving.evaluate(compound.getEvalContext()), compound.getPeakPosition(0, 1), 1e-4);
                assertEquals(5.0, compound.getPeakPosition(1, 0), 1e-6);
                assertTrue(compound.getClusterBounds(0).contains(compound.getClusterCenter(0)));
            }

            // A single undo restores both the old centre expression and cluster 0's beta of
            // positive infinity.
            document.getInvoker().undo();
            assertEquals(moving, compound.getPeakAlpha(0, 1));
            assertEquals(Expression.POSITIVE_INFINITY, compound.getClusterBeta(0));
        }
        finally
        {
            FxThreads.runAndWaitSafely(() -> document.getStage().close());
        }
    }

    @Test
    void aDecimalCommaLocaleGivesExpressionsThatParse()
    {
        Document document = Windows.launch(null);
        // Saved before the try, so the finally block can restore it.
        final Locale locale = Locale.getDefault();
        try
        {
            // GERMANY writes decimals with a comma; under it, the task must still produce a
            // bphcurve expression.
            Locale.setDefault(Locale.GERMANY);
            Compound compound = new Compound();
            compound.addCluster();
            compound.addPeak(0, x("1"), x("phcurve(ph, 1, 7, 2.0, 4.0)"), x("1"));
            document.getState().setCompound(compound);

            Windows.run(document, new SensitivityTask(document));
            assertTrue(compound.getPeakAlpha(0, 0).getExpressionString().contains("bphcurve"));
        }
        finally
        {
            Locale.setDefault(locale);
            FxThreads.runAndWaitSafely(() -> document.getStage().close());
        }
    }
}

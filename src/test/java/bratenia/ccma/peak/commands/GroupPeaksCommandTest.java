/*
 * Checks GroupPeaksCommand on a compound of three clusters: a peak at 5.0, a peak at 3.0, and
 * peaks at 1.4 and 1.0 in a cluster bounded 1.1 to 1.5. The test groups the first peaks of
 * clusters 0 and 2 and then checks the result. Afterwards there are still three clusters. The one
 * now at index 1 is centred at 1.0 and bounded 1.0 to 1.5, so its lower bound takes in the peak at
 * 1.0 that it kept. Undo brings back the old bounds at index 2 and the peak at 5.0. The document
 * window is closed whether or not the checks pass.
 */
package bratenia.ccma.peak.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.Windows;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Grouping peaks renumbers clusters; the bounds of the clusters that kept peaks follow them. */
class GroupPeaksCommandTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        // Starts the application unlicensed under a temporary home, once for the class, before any
        // window is launched.
        Unlicensed.start(home);
    }

    private static Expression x(String text)
    {
        return Expression.parse(text);
    }

    @Test
    void aClusterThatKeptPeaksUnderANewIdHasItsBoundsCheckedAndUndoRestoresThem()
    {
        Document document = Windows.launch(null);
        try
        {
            Compound compound = new Compound();
            for (String[] cluster : new String[][] { { "5.0" }, { "3.0" }, { "1.4", "1.0" } })
            {
                compound.addCluster();
                for (String position : cluster)
                {
                    // Each peak goes into the cluster just added, the last one; the second
                    // expression is the peak's position, as getPeakPosition later reads it back.
                    compound.addPeak(compound.getClusterCount() - 1, x("1"), x(position), x("1"));
                }
            }
            compound.setClusterAlpha(2, x("1.1"));
            compound.setClusterBeta(2, x("1.5"));
            document.getState().setCompound(compound);
            // Selects the peak at 5.0 in cluster 0 and the peak at 1.4 in cluster 2, which leaves
            // the peak at 1.0 alone in its cluster.
            document.getState().setSelectedPeaks(Set.of(new ClusterPeak(0, 0), new ClusterPeak(2, 0)));

            Windows.run(document, new GroupPeaksCommand(document));
            assertEquals(3, compound.getClusterCount());
            assertEquals(1.0, compound.getClusterCenter(1), 1e-9);
            assertEquals(new DoubleRange(1.0, 1.5), compound.getClusterBounds(1));

            document.getInvoker().undo();
            assertEquals(new DoubleRange(1.1, 1.5), compound.getClusterBounds(2));
            assertEquals(5.0, compound.getPeakPosition(0, 0), 1e-9);
        }
        finally
        {
            // Runs in finally, so the stage is closed on the FX thread even when an assertion
            // fails.
            FxThreads.runAndWaitSafely(() -> document.getStage().close());
        }
    }
}

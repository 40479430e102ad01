/*
 * Exercises Compound through its public API with small one-cluster compounds built by the compound
 * helper. The tests cover peak expressions evaluated against the compound's evaluation context,
 * and cluster centers and bounds. They also cover removing several peaks at once, and moving peaks
 * and clusters out and back through their opaque state objects. Finally they check that a locked
 * compound rejects edits, and that a listener removed through setListening stops receiving events.
 */
package bratenia.ccma.compound2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.cache.listener.ClusterListener;
import bratenia.utils.expression.Expression;
import bratenia.utils.expression.ExpressionException;
import bratenia.utils.range.DoubleRange;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompoundTest {

    @BeforeAll
    static void startFx() {
        JavaFX.initialize();
        // Registering the curve functions makes phcurve known to the expression parser and
        // evaluator used below.
        CurveFunctions.registerFunctions();
    }

    private static Expression x(final String text) {
        return Expression.parse(text);
    }

    /** A compound of one cluster whose peaks have the given positions; peak i has height i. */
    private static Compound compound(final String... positions) {
        final Compound compound = new Compound();
        compound.addCluster();
        for (int i = 0; i < positions.length; i++) {
            compound.addPeak(0, x(Integer.toString(i)), x(positions[i]), x("1"));
        }
        return compound;
    }

    @Test
    void evaluatesPeaksWithTheCompoundsVariables() {
        final Compound compound = compound("1.2", "phcurve(ph, 1, 7, 2.0, 4.0)");
        final ClusterPeak peak = new ClusterPeak(0, 1);

        // The phcurve position needs a ph variable, so evaluating it before one is set throws.
        assertThrows(ExpressionException.class, () -> compound.getPeakPosition(0, 1));

        // The expression names ph while this puts pH; the lookup succeeding shows variable names
        // match regardless of case.
        compound.getEvalContext().put("pH", 7.0);
        assertEquals(3.0, compound.getPeakPosition(0, 1), 1e-9);
        assertEquals(1.0, compound.getHeight(peak));
        assertEquals(1.0, compound.getWidth(peak));
        assertEquals(compound.getName(), compound.getKey().getName());
    }

    @Test
    void clusterCenterAndBoundsFollowThePeaks() {
        final Compound compound = compound("1.0", "1.4", "1.1");

        // The center is the midpoint of the extreme positions, (1.0 + 1.4) / 2 = 1.2, not the mean
        // of all three, which would be about 1.167.
        assertEquals(1.2, compound.getClusterCenter(0), 1e-12);
        // Without alpha and beta expressions a cluster's bounds are infinite.
        assertEquals(DoubleRange.INFINITE, compound.getClusterBounds(0));

        compound.setClusterAlpha(0, x("1.5"));
        compound.setClusterBeta(0, x("0.9"));
        // Alpha 1.5 gives the upper bound and beta 0.9 the lower, so the range runs from 0.9 to
        // 1.5.
        assertEquals(new DoubleRange(0.9, 1.5), compound.getClusterBounds(0));

        compound.addCluster();
        // A cluster with no peaks has a NaN center.
        assertTrue(Double.isNaN(compound.getClusterCenter(1)));
    }

    @Test
    void removesEveryAddressedPeak() {
        final Compound compound = compound("1", "2", "3", "4");
        compound.addCluster();
        compound.addPeak(1, x("0"), x("5"), x("1"));
        compound.addPeak(1, x("1"), x("6"), x("1"));

        // Indices refer to the peaks before any removal: cluster 0 keeps positions 1 and 3, and
        // cluster 1 keeps only position 6.
        compound.removePeaks(new ClusterPeak[] { new ClusterPeak(0, 1), new ClusterPeak(1, 0), new ClusterPeak(0, 3) });

        assertEquals(2, compound.getPeakCount(0));
        assertEquals(1, compound.getPeakCount(1));
        assertEquals(1.0, compound.getPeakPosition(0, 0));
        assertEquals(3.0, compound.getPeakPosition(0, 1));
        assertEquals(6.0, compound.getPeakPosition(1, 0));
    }

    @Test
    void stateAndClusterCopiesRestoreWhatWasRemoved() {
        final Compound compound = compound("1", "2");
        compound.addCluster();
        compound.getEvalContext().put("ph", 7.4);
        // The copy constructor snapshots the compound, including its evaluation context, for the
        // final equality check.
        final Compound before = new Compound(compound);

        // getState returns the peak as an opaque object that setState can insert again, in this or
        // another cluster.
        final Object peak = compound.getState(0, 1);
        compound.removePeak(0, 1);
        // Inserting the state into cluster 1 moves the peak there with its position 2 and height 1
        // intact.
        compound.setState(1, 0, peak);
        assertEquals(2.0, compound.getPeakPosition(1, 0));
        assertEquals(1.0, compound.getPeakHeight(1, 0));

        compound.removePeak(1, 0);
        compound.setState(0, 1, peak);
        final Object cluster = compound.getCluster(0);
        compound.removeCluster(0);
        // Removing cluster 0 and setting its saved object back at the same index restores it, so
        // the compound ends equal to the snapshot.
        compound.setCluster(0, cluster);

        assertEquals(before, compound);
        // A copy keeps the variable put as ph, found here under PH.
        assertEquals(7.4, new Compound(compound).getEvalContext().get("PH"));
    }

    @Test
    void lockedCompoundRefusesEdits() {
        final Compound compound = compound("1");
        // After lockEdits, any mutator tried below throws instead of changing the compound.
        compound.lockEdits();

        assertThrows(UnsupportedOperationException.class, () -> compound.addPeak(0, x("1"), x("1"), x("1")));
        assertThrows(UnsupportedOperationException.class, () -> compound.setPeakAlpha(0, 0, x("2")));
        // The refused addPeak left the single peak the helper created.
        assertEquals(1, compound.getTotalPeaks());
    }

    @Test
    void removedListenerHearsNoMore() {
        final List<String> heard = new ArrayList<>();
        // The proxy answers equals by identity and hashCode by identity hash, so
        // setListening(false, listener) can find the same listener to remove. Every other call is
        // recorded by method name.
        final ClusterListener listener = (ClusterListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ClusterListener.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "listener";
                        default: break;
                    }
                    heard.add(method.getName());
                    return null;
                });
        final Compound compound = new Compound();

        compound.setListening(true, listener);
        compound.setName("Alanine");
        compound.setListening(false, listener);
        compound.setName("Glycine");

        // Only the rename made while listening is heard; the one after removal produces nothing.
        assertEquals(List.of("onNameChanged"), heard);
    }
}

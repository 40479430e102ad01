/*
 * Checks SpinCombinatorics' state counts on a system of three spin definitions, of which two are
 * coupled, and its edge cases of an empty system and null.
 */
package bratenia.ccma.spin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class SpinCombinatoricsTest {

    /**
     * Builds a definition with only its proton count set: no splits and no couplings.
     */
    private static SpinDefinition spin(int protons) {
        final SpinDefinition sd = new SpinDefinition();
        sd.setNumProtons(protons);
        return sd;
    }

    @Test
    void countsStatesOfSplitsAndCoupledNeighbours() {
        final SpinSystem ss = new SpinSystem();
        final SpinDefinition a = spin(2);
        // Gives a its one split; the counts below take this split as worth 2 protons.
        a.insertSplit(0, 2, 7.0);
        final SpinDefinition b = spin(1);
        final SpinDefinition c = spin(3);
        ss.insertSpinDefinition(a, 0);
        ss.insertSpinDefinition(b, 1);
        ss.insertSpinDefinition(c, 2);
        ss.addCoupling(a, b, 5.0);
        // a: (2+1) splits x (1+1) for b x 2 protons; b: (2+1) for a x 1 proton; c: uncoupled, 3 protons
        assertEquals(BigInteger.valueOf(12 + 3 + 3), SpinCombinatorics.countStates(ss));
        // a: 2^2 x 2^1 x 2; b: 2^2 x 1; c: 3
        assertEquals(BigInteger.valueOf(16 + 4 + 3), SpinCombinatorics.countPowerStates(ss));
        // An empty system counts zero states rather than one. countPowerStates refuses null with
        // an IllegalArgumentException.
        assertEquals(BigInteger.ZERO, SpinCombinatorics.countStates(new SpinSystem()));
        assertThrows(IllegalArgumentException.class, () -> SpinCombinatorics.countPowerStates(null));
    }
}

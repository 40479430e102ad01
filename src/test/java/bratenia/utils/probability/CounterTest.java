/*
 * Tests Counter, which mirrors its count onto a probability as count over capacity, and
 * ScaledProbability, which forwards a partial value to an overall probability. The ZERO and
 * NEVER_SET constants ignore setters.
 */
package bratenia.utils.probability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CounterTest {

    @Test
    void countsAsAFractionOfTheProbabilityAndCapsAtCapacity() {
        final SimpleProbability p = new SimpleProbability();
        // Capacity 4: 1 + 2 = 3 gives 3 / 4 = 0.75. Adding 5 more would make 8, so the count is
        // capped at 4.
        final Counter counter = new Counter(p, 4);
        counter.increment();
        counter.add(2);
        assertEquals(3, counter.getCount());
        assertEquals(0.75, p.getProbability());
        counter.add(5);
        assertEquals(4, counter.getCount());
        // A negative count leaves the probability at 0 rather than going below it.
        counter.setCount(-3);
        assertEquals(0.0, p.getProbability());
        // Adding zero is rejected.
        assertThrows(IllegalArgumentException.class, () -> counter.add(0));
    }

    @Test
    void scaledProbabilityForwardsFromTheDelegatesStart() {
        final SimpleProbability overall = new SimpleProbability();
        overall.setProbability(0.5);
        // The overall probability is 0.5 when the part is created. Setting the part to 0.4 yields
        // 0.5 + 0.4 × 0.25 = 0.6 overall.
        final ScaledProbability part = new ScaledProbability(overall, 0.25);
        part.setProbability(0.4);
        assertEquals(0.4, part.getProbability());
        assertEquals(0.6, overall.getProbability(), 1e-12);
        // The part is capped at 1.0.
        part.setProbability(2.0);
        assertEquals(1.0, part.getProbability());
        Probability.ZERO.setProbability(0.7);
        assertEquals(0.0, Probability.ZERO.getProbability());
        Flag.NEVER_SET.set();
        assertFalse(Flag.NEVER_SET.isSet());
    }
}

/*
 * Tests DoubleRange and the static Range helpers: hull and intersection across mixed range types,
 * merging of overlapping ranges, closest bound, clamp, expand, ordering, tolerance checks, and the
 * width and length of infinite ranges. Bounds passed high-first are normalised, so (3, 1) equals
 * [1, 3].
 */
package bratenia.utils.range;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.jupiter.api.Test;

class DoubleRangeTest {

    @Test
    void hullAndIntersection() {
        final DoubleRange a = new DoubleRange(0.0, 2.0);
        final DoubleRange b = new DoubleRange(3.0, 1.0);
        assertEquals(new DoubleRange(0.0, 3.0), a.hull(b));
        assertEquals(new DoubleRange(1.0, 2.0), a.intersection(b));
        // Disjoint ranges intersect to null rather than to an empty range.
        assertNull(a.intersection(new DoubleRange(2.5, 4.0)));
        assertEquals(a, a.hull((DoubleRange) null));
        // IntRange, DoubleRange and LongRange inputs combine into one DoubleRange spanning −1 to
        // 9.
        assertEquals(new DoubleRange(-1.0, 9.0), Range.hull(new IntRange(-1, 4), a, new LongRange(7L, 9L)));
        assertEquals(new DoubleRange(1.0, 2.0), Range.intersection(new IntRange(1, 4), a));
        assertNull(Range.intersection(new IntRange(3, 4), a));
        assertNull(Range.hull((Range[]) null));
    }

    @Test
    void mergeOverlappingJoinsChainsAndKeepsGaps() {
        final List<DoubleRange> in = ImmutableList.of(new DoubleRange(5.0, 6.0), new DoubleRange(0.0, 1.0),
                new DoubleRange(0.5, 2.0), new DoubleRange(2.0, 3.0));
        // The input is unsorted. [0,1] and [0.5,2] overlap, and [2,3] touches at 2 and joins too,
        // giving [0,3]. The gap before [5,6] keeps it separate, and the output comes out ordered
        // by lower bound.
        assertEquals(ImmutableList.of(new DoubleRange(0.0, 3.0), new DoubleRange(5.0, 6.0)),
                Lists.newArrayList(DoubleRange.mergeOverlapping(in.iterator())));
    }

    @Test
    void closestBoundClampAndComparison() {
        final DoubleRange r = new DoubleRange(1.0, 3.0);
        // The midpoint of [1,3] is 2: 1.9 is nearer 1, and an exact tie at 2.0 goes to the upper
        // bound.
        assertEquals(1.0, r.closestBound(1.9));
        assertEquals(3.0, r.closestBound(2.0));
        assertEquals(3.0, r.closestBound(Double.POSITIVE_INFINITY));
        // The distance to an infinite lower bound is infinite, so even −1e9 picks the finite upper
        // bound 5.
        assertEquals(5.0, new DoubleRange(Double.NEGATIVE_INFINITY, 5.0).closestBound(-1e9));
        assertTrue(r.isClosestLower(0.0));
        assertEquals(2.0, r.clamp(2.0));
        assertEquals(3.0, r.clamp(7.0));
        // Lower moves by −1 to 0, and NaN leaves upper unchanged. Then null leaves lower alone and
        // upper grows by 0.5 to 3.5.
        assertEquals(new DoubleRange(0.0, 3.5), r.expand(-1.0, Double.NaN).expand(null, 0.5));
        // Ordering compares lower bounds first (1 > 0.5), then upper bounds (3 < 4) when the
        // lowers are equal.
        assertTrue(r.compareTo(new DoubleRange(1.0, 4.0)) < 0);
        assertTrue(r.compareTo(new DoubleRange(0.5, 4.0)) > 0);
        assertEquals(0, r.compareTo(new DoubleRange(3.0, 1.0)));
        assertEquals(2.0, r.midpoint());
        // The midpoint of −∞ and +∞ is NaN.
        assertTrue(Double.isNaN(DoubleRange.INFINITE.midpoint()));
        assertThrows(IllegalArgumentException.class, () -> r.closestBound(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> r.contains(Double.NaN));
    }

    @Test
    void containmentOverlapAndTolerance() {
        final DoubleRange r = new DoubleRange(1.0, 3.0);
        // Enclosure is inclusive: equal bounds count.
        assertTrue(r.encloses(new IntRange(1, 3)));
        assertFalse(r.encloses(new DoubleRange(0.0, 2.0)));
        assertTrue(r.overlaps(new DoubleRange(0.0, 5.0)));
        assertFalse(r.overlaps(new DoubleRange(3.5, 5.0)));
        // Tolerance 0.25 widens [1,3] to [0.75, 3.25], so 3.2 is inside and 0.7 is not.
        assertTrue(r.containsWithTolerance(3.2, 0.25));
        assertFalse(r.containsWithTolerance(0.7, 0.25));
        assertTrue(r.approximatelyOverlaps(new DoubleRange(3.2, 4.0), 0.25));
        // 0.9 ≥ 1 − 0.15 and 3.1 ≤ 3 + 0.15.
        assertTrue(r.approximatelyEncloses(new DoubleRange(0.9, 3.1), 0.15));
        assertTrue(new DoubleRange(4.0, 5.0).approximatelyEquals(new DoubleRange(4.0, 5.4), 0.5));
        // An infinite bound differs infinitely, so no finite tolerance matches it.
        assertFalse(r.approximatelyEquals(new DoubleRange(1.0, Double.POSITIVE_INFINITY), 1e9));
        assertEquals(2.0, r.length().doubleValue());
        assertEquals(Double.POSITIVE_INFINITY, DoubleRange.INFINITE.width());
        // The width of INFINITE is +∞, but length throws ArithmeticException instead.
        assertThrows(ArithmeticException.class, () -> DoubleRange.INFINITE.length());
        assertThrows(IllegalArgumentException.class, () -> r.containsWithTolerance(1.0, -0.1));
    }
}

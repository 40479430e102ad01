/*
 * Tests IntRange and LongRange: union as the hull, intersection and hull over collections, nearest
 * bound, clamp, offset, size, iteration and containment, plus the upper limit LongRange enforces
 * on its bounds. Bounds are normalised, so (10, 2) is [2, 10].
 */
package bratenia.utils.range;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import org.junit.jupiter.api.Test;

class IntRangeTest {

    @Test
    void unionIsTheHullEvenForDisjointRanges() {
        final IntRange a = new IntRange(1, 3);
        // The union of [1,3] and [7,9] is their hull [1,9], which includes the gap 4..6.
        assertEquals(new IntRange(1, 9), a.union(new IntRange(7, 9)));
        assertEquals(new IntRange(1, 5), a.union(new IntRange(5, 2)));
        assertEquals(a, a.union(null));
        assertEquals(new IntRange(-2, 9), IntRange.hullOf(ImmutableList.of(a, new IntRange(7, 9), new IntRange(-2, 0))));
    }

    @Test
    void intersectionOfDisjointRangesIsNull() {
        assertEquals(new IntRange(2, 3),
                IntRange.intersectionOf(ImmutableList.of(new IntRange(0, 3), new IntRange(2, 8)).iterator()));
        // [0,1] and [2,8] share no integer, so the result is null. A null iterable also gives
        // null.
        assertNull(IntRange.intersectionOf(ImmutableList.of(new IntRange(0, 1), new IntRange(2, 8)).iterator()));
        assertNull(IntRange.hullOf((Iterable) null));
    }

    @Test
    void boundsClampAndIteration() {
        final IntRange r = new IntRange(10, 2);
        // The midpoint of [2,10] is 6: 5.9 goes to 2, and the tie at 6.0 goes to 10.
        assertEquals(2, r.nearestBound(5.9));
        assertEquals(10, r.nearestBound(6.0));
        assertEquals(2, r.nearestBound(Double.NEGATIVE_INFINITY));
        assertEquals(10, r.nearestBound(42));
        assertEquals(2, r.clamp(-7));
        // A fractional value inside the range comes back as 4, not 5.
        assertEquals(4, r.clamp(4.8));
        // The offsets are added to each bound: 2 − 1 = 1 and 10 + 2 = 12.
        assertEquals(new IntRange(1, 12), r.offset(-1, 2));
        // Size counts both ends: 10 − 2 + 1 = 9. Iteration runs upward and includes 10.
        assertEquals(9, r.intSize());
        assertEquals(Lists.newArrayList(2, 3, 4, 5, 6, 7, 8, 9, 10), Lists.newArrayList(r.iterator()));
        assertTrue(r.contains(10L));
        assertFalse(r.contains(11L));
        assertThrows(IllegalArgumentException.class, () -> r.clamp(Double.NaN));
    }

    @Test
    void longRangeRejectsBoundsBeyondItsMaximum() {
        final LongRange r = new LongRange(5L, -5L);
        // [−5, 5] has midpoint 0, so −1 goes to −5, and the size is 5 − (−5) + 1 = 11.
        assertEquals(-5L, r.nearestBound(-1));
        assertEquals(11L, r.longSize());
        assertEquals("[ MAXIMUM RANGE ]", LongRange.MAXIMUM_RANGE.describe());
        // An upper bound one past LongRange.MAX_VALUE is rejected.
        assertThrows(IllegalArgumentException.class, () -> new LongRange(0L, LongRange.MAX_VALUE + 1));
    }
}

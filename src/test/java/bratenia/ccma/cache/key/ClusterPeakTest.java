/*
 * Tests the ordering and equality of the two key types used as cache keys. A ClusterPeak sorts by
 * cluster first and then by peak. A CompoundKey equals another only when all three of its parts
 * match, and sorts by name.
 */
package bratenia.ccma.cache.key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.collect.Sets;

import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ClusterPeakTest {

    @Test
    void sortsByClusterThenPeak() {
        // The set holds (0,5), (1,2), (1,3) and (2,0) in that order.
        final TreeSet<ClusterPeak> peaks = Sets.newTreeSet();
        peaks.add(new ClusterPeak(2, 0));
        peaks.add(new ClusterPeak(0, 5));
        peaks.add(new ClusterPeak(1, 3));
        peaks.add(new ClusterPeak(1, 2));

        // The smallest entry at or above (1,0) is (1,2): the cluster decides first, then the peak.
        assertEquals(new ClusterPeak(1, 2), peaks.ceiling(new ClusterPeak(1, 0)));
        // The entry after (1,3) is (2,0), even though its peak is lower, because its cluster is
        // higher.
        assertEquals(new ClusterPeak(2, 0), peaks.higher(new ClusterPeak(1, 3)));
        // No entry lies at or above (2,1), so ceiling gives null.
        assertNull(peaks.ceiling(new ClusterPeak(2, 1)));
    }

    @Test
    void compoundKeysDifferInAnyPartAndSortByName() {
        final UUID uuid = UUID.randomUUID();
        final CompoundKey key = new CompoundKey(uuid, 5L, "alanine");

        assertEquals(new CompoundKey(uuid, 5L, "alanine").hashCode(), key.hashCode());
        // Keys with the same id and name but another version number are not equal, and neither are
        // keys whose names differ only in case.
        assertNotEquals(new CompoundKey(uuid, 6L, "alanine"), key);
        assertNotEquals(new CompoundKey(uuid, 5L, "Alanine"), key);

        final TreeSet<CompoundKey> keys = Sets.newTreeSet();
        keys.add(new CompoundKey(UUID.randomUUID(), 1L, "Glycine"));
        keys.add(key);
        keys.add(new CompoundKey(UUID.randomUUID(), 1L, "Betaine"));
        // "alanine" sorts before "Betaine" and "Glycine", whereas plain String order would put it
        // after both, because lower-case letters come after capitals.
        assertEquals(key, keys.first());
        assertEquals("Glycine", keys.last().getName());
    }
}

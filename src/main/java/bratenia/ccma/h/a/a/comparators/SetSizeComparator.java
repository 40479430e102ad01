/*
 * Orders Guava immutable sets by their element count, treating a null set as empty.
 */
package bratenia.ccma.h.a.a.comparators;

import com.google.common.collect.ImmutableSet;

import java.util.Comparator;

class SetSizeComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        ImmutableSet leftSet = (ImmutableSet) left;
        ImmutableSet rightSet = (ImmutableSet) right;
        return compareSetSizes(leftSet, rightSet);
    }

    public int compareSetSizes(ImmutableSet left, ImmutableSet right) {
        // Because null counts as size 0, a null set and an empty set compare equal.
        int leftSize = left != null ? left.size() : 0;
        int rightSize = right != null ? right.size() : 0;

        // Both sizes are non-negative ints, so the subtraction cannot overflow.
        return leftSize - rightSize;
    }
}

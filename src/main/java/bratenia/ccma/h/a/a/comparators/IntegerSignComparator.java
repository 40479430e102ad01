/*
 * Orders integers only by sign: negatives first, then positives, then zeros.
 */
package bratenia.ccma.h.a.a.comparators;

import java.util.Comparator;

class IntegerSignComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        Integer leftInteger = (Integer) left;
        Integer rightInteger = (Integer) right;
        return compareSigns(leftInteger, rightInteger);
    }

    public int compareSigns(Integer left, Integer right) {
        // Zero maps to 1 and positives to 0. For example, compareSigns(-5, 0) gives -1 - 1 = -2.
        int leftSign = left == 0 ? 1 : left < 0 ? -1 : 0;
        int rightSign = right == 0 ? 1 : right < 0 ? -1 : 0;
        return leftSign - rightSign;
    }
}

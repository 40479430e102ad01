/*
 * Orders JavaFX colors by a weighted key of their channels, with null colors sorting after all
 * non-null colors.
 */
package bratenia.ccma.h.a.a.comparators;

import java.util.Comparator;

import javafx.scene.paint.Color;

class ColorComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        Color leftColor = (Color) left;
        Color rightColor = (Color) right;
        return compareColors(leftColor, rightColor);
    }

    public int compareColors(Color left, Color right) {
        double leftKey;
        double rightKey;
        if (left == null) {
            leftKey = Double.MAX_VALUE;
        } else {
            // Weights are green ×5000, red ×500 and blue ×1, so pure red (500) sorts before pure
            // green (5000).
            leftKey = left.getRed() * 500.0 + left.getGreen() * 5000.0 + left.getBlue();
        }
        if (right == null) {
            rightKey = Double.MAX_VALUE;
        } else {
            rightKey = right.getRed() * 500.0 + right.getGreen() * 5000.0 + right.getBlue();
        }
        // Two nulls both get MAX_VALUE and compare equal.
        return leftKey < rightKey ? -1 : leftKey > rightKey ? 1 : 0;
    }

}

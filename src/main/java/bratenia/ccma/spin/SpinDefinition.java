/*
 * Holds one group of equivalent protons: its proton count, its center in ppm, its width, and an
 * ordered list of splits. Each split is a factor plus a J value in Hz, kept in two parallel lists
 * at the same index. Setters check their argument and throw IllegalArgumentException, leaving the
 * field unchanged on bad input. The copy constructor fills new lists, so splits added to or
 * removed from the copy do not change the source's lists.
 */
package bratenia.ccma.spin;

import com.google.common.collect.Lists;

import java.util.LinkedList;

/**
 * A group of equivalent protons with its center, width and splits.
 */
final class SpinDefinition {

   /**
    * Stays 0 until setNumProtons is called, even though the setter only accepts 1 to 10.
    */
   private int numProtons;
   private double centerPpm;
   private double widthSw;

   /** Split factors, parallel to {@link #jValuesHz}. */
   private final LinkedList factors = Lists.newLinkedList();
   /**
    * The raw lists hold boxed Integer and Double values; getFactor and getJValueHz cast them back.
    */
   private final LinkedList jValuesHz = Lists.newLinkedList();

   SpinDefinition() {
   }
   
   /** Deep copy constructor */
   SpinDefinition(SpinDefinition sd) {
      numProtons = sd.numProtons;
      centerPpm = sd.centerPpm;
      widthSw = sd.widthSw;
      factors.addAll(sd.factors);
      jValuesHz.addAll(sd.jValuesHz);
   }


   int getNumProtons() {
      return numProtons;
   }

   /** Ranges between 1 and 10*/
   void setNumProtons(int np) {
      if (np < 1 || np > 10) {
         throw new IllegalArgumentException("invalid numProtons");
      }
      if (numProtons != np) {
         numProtons = np;
      }
   }

   double getCenterPpm() {
      return centerPpm;
   }

   void setCenterPpm(double cp) {
      if (Double.isNaN(cp) || Double.isInfinite(cp)) {
         throw new IllegalArgumentException("invalid centerPpm");
      }

      if (centerPpm != cp) {
         centerPpm = cp;
      }
   }

   double getWidthSw() {
      return widthSw;
   }

   void setWidthSw(double sw) {
      if (Double.isNaN(sw)) {
         throw new IllegalArgumentException("invalid widthSw");
      }
      // Both bounds are inclusive. widthSw stays 0 until this setter succeeds.
      if (sw < 0.01 || sw > 1000) {
         throw new IllegalArgumentException("out of range widthSw");
      }

      if (widthSw != sw) {
         widthSw = sw;
      }
   }

   int getSplitCount() {
      assert factors.size() == jValuesHz.size();
      return factors.size();
   }

   /**
    * Always goes in addition mode, not replacing.
    */
   void insertSplit(int index, int factor, double jValueHz) {
      // An index equal to the current size appends the split at the end.
      if (index < 0 || index > factors.size()) {
         throw new IllegalArgumentException("splitindex out of range");
      }
      if (factor < 1 || factor > 10) {
         throw new IllegalArgumentException("illegal factor");
      }
      if (Double.isNaN(jValueHz) || jValueHz < 0) {
         throw new IllegalArgumentException("illegal jvalueHz");
      }

      // Both lists are inserted at the same index so they stay parallel; later splits shift up by
      // one.
      factors.add(index, factor);
      jValuesHz.add(index, jValueHz);
      assert factors.size() == jValuesHz.size();
   }

   void removeSplit(int index) {
      // A bad index makes LinkedList throw IndexOutOfBoundsException on the first remove, before
      // the second runs, so the lists stay aligned.
      factors.remove(index);
      jValuesHz.remove(index);
   }

   int getFactor(int splitIndex) {
      return (Integer)factors.get(splitIndex);
   }

   double getJValueHz(int splitIndex) {
      return (Double)jValuesHz.get(splitIndex);
   }

   void setJValueHz(int splitIndex, double newJValueHz) {
      if (Double.isNaN(newJValueHz) || newJValueHz < 0) {
         throw new IllegalArgumentException("invalid newJValueHz");
      }
      // Only the J value changes; the factor at that index is kept.
      jValuesHz.set(splitIndex, newJValueHz);
   }

   @Override
   public String toString() {
      return "[SpinDefinition: " + getNumProtons() + " protons, " + getSplitCount() + " splits]";
   }
}

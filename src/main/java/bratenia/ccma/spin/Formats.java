package bratenia.ccma.spin;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The precision of the Spin Simulator's values, which edits round their values to.
 */
public enum Formats {

   /** Decimal values such as scaling factors: four significant digits. */
   DECIMAL(new MathContext(4));

   private final MathContext context;

   private Formats(MathContext context) {
      this.context = context;
   }

   /**
    * @param value a finite value
    * @return the value rounded to this precision
    */
   public BigDecimal normalize(double value) {
      return new BigDecimal(value).round(context);
   }

   /** @return the value rounded to this precision, as plain text */
   public String format(double value) {
      return normalize(value).stripTrailingZeros().toPlainString();
   }
}

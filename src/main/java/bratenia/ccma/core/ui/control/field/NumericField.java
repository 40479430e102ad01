package bratenia.ccma.core.ui.control.field;

import bratenia.ccma.chemistry.NumberFormatSpec;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.Range;

import com.google.common.base.Preconditions;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * A text field for a number or a range of numbers ("1.2 to 1.4"), within the bounds and with the decimals of a
 * {@link NumberFormatSpec}. Up and down arrows move the numbers by a step.
 */
public class NumericField extends TextField
{
    private static final String RANGE_SEPARATOR = " to ";

    private final NumberFormatSpec spec;
    private final NumberFormat format;
    private final double step;
    private final BooleanProperty optional = new SimpleBooleanProperty(this, "optional", false);
    private final ObjectProperty<DoubleRange> range = new SimpleObjectProperty<>(this, "range");
    private FieldOptions options = FieldOptions.SINGLE;

    /**
     * @param spec the bounds and decimals of the numbers
     * @param step how far the arrow keys move the numbers
     */
    public NumericField(NumberFormatSpec spec, double step)
    {
        Preconditions.checkNotNull(spec);
        this.spec = spec;
        this.format = spec.createFormat();
        this.step = step;
        textProperty().addListener((observable, was, is) -> range.set(parse(is)));
        addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.UP || event.getCode() == KeyCode.DOWN)
            {
                final DoubleRange value = range.get();
                if (value != null)
                {
                    final double delta = event.getCode() == KeyCode.UP ? this.step : -this.step;
                    setRange(new DoubleRange(value.lowerBound() + delta, value.upperBound() + delta));
                    event.consume();
                }
            }
        });
    }

    /** @return true if an empty field is valid */
    public BooleanProperty optionalProperty()
    {
        return optional;
    }

    /** @param options whether the field takes one number or a range */
    public void setOptions(FieldOptions options)
    {
        this.options = options;
        range.set(parse(getText()));
    }

    /** @return the range entered (a single number is a range of no width), or null if the text is not valid */
    public ReadOnlyObjectProperty<DoubleRange> rangeProperty()
    {
        return range;
    }

    /** @return the range entered, or null if the text is not valid */
    public DoubleRange getRange()
    {
        return range.get();
    }

    /** @param value the range to show, or null to empty the field */
    public void setRange(Range value)
    {
        if (value == null)
        {
            setText("");
        }
        else
        {
            final DoubleRange doubleRange = (DoubleRange) value;
            setText(doubleRange.lowerBound().equals(doubleRange.upperBound()) || options == FieldOptions.SINGLE
                ? format.format(doubleRange.lowerBound())
                : format.format(doubleRange.lowerBound()) + RANGE_SEPARATOR + format.format(doubleRange.upperBound()));
        }
    }

    /** @return true if the text is a valid number or range, or empty where that is allowed */
    public boolean isValid()
    {
        return getMessage(optional.get()) == null;
    }

    /**
     * @param emptyAllowed true if an empty field is valid
     * @return why the text is not valid, or null if it is
     */
    public String getMessage(boolean emptyAllowed)
    {
        final String text = getText() == null ? "" : getText().trim();
        if (text.isEmpty())
        {
            return emptyAllowed ? null : UiStrings.numberFieldEmptyText$;
        }
        for (String part : split(text))
        {
            final Number number = parseNumber(part);
            if (number == null)
            {
                return UiStrings.printf(UiStrings.numberFieldNotANumberText$, part);
            }
            if (number.doubleValue() < spec.getMin().doubleValue())
            {
                return UiStrings.printf(UiStrings.numberFieldTooSmallText$, format.format(spec.getMin()));
            }
            if (number.doubleValue() > spec.getMax().doubleValue())
            {
                return UiStrings.printf(UiStrings.numberFieldTooLargeText$, format.format(spec.getMax()));
            }
        }
        return null;
    }

    private String[] split(String text)
    {
        return options == FieldOptions.RANGE ? text.split("\\s+to\\s+", 2) : new String[] {text};
    }

    private DoubleRange parse(String text)
    {
        if (text == null || text.trim().isEmpty() || getMessage(false) != null)
        {
            return null;
        }
        final String[] parts = split(text.trim());
        final double first = parseNumber(parts[0]).doubleValue();
        final double second = parts.length > 1 ? parseNumber(parts[1]).doubleValue() : first;
        return new DoubleRange(Math.min(first, second), Math.max(first, second));
    }

    private Number parseNumber(String text)
    {
        final ParsePosition position = new ParsePosition(0);
        final Number number = format.parse(text.trim(), position);
        return (number == null || position.getIndex() != text.trim().length()) ? null : number;
    }
}

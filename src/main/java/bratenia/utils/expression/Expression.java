package bratenia.utils.expression;

import com.google.common.collect.Maps;

import lombok.SneakyThrows;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Map;

/**
 * A compiled representation of a mathematical expression which can be evaluated, optionally with named variables,
 * and rendered back to text.
 */
public final class Expression
{
    /**
     * Marks a number in opCodes; the next entry of constants supplies its value. It is negative so
     * it never collides with an operator index, which is always 0 or more.
     */
    static final Integer VAR_TOKEN = -102;
    /**
     * Marks a variable in opCodes; the next entry of variableNames supplies its name. It is
     * negative for the same reason.
     */
    static final Integer NUM_TOKEN = -103;
    private static final DecimalFormat FORMAT = new DecimalFormat();
    /**
     * Static fields initialise in textual order, so OPERATORS is already assigned when the
     * constants below are parsed.
     */
    private static final OperatorTable OPERATORS = OperatorTable.getInstance();
    public static final Expression ZERO = parse("0");
    public static final Expression ONE = parse("1");
    /**
     * Double division by zero gives Infinity rather than throwing. These constants are the only
     * route to infinite or NaN values, because valueOf rejects them.
     */
    public static final Expression POSITIVE_INFINITY = parse("(1/0)");
    public static final Expression NEGATIVE_INFINITY = parse("(-1/0)");
    public static final Expression NOT_A_NUMBER = parse("0/0");
    public static final Expression ONE_VALUE = parse("1");
    public static final Expression ZERO_VALUE = parse("0");

    static
    {
        // Double.MAX_VALUE is about 1.8e308, which has 309 integer digits. Grouping is off, so the
        // output has no separators.
        FORMAT.setMaximumFractionDigits(340);
        FORMAT.setMinimumFractionDigits(0);
        FORMAT.setMaximumIntegerDigits(309);
        FORMAT.setMinimumIntegerDigits(1);
        FORMAT.setGroupingUsed(false);
    }

    /**
     * This class's data
     */
    private final int[] opCodes;
    /**
     * Consumed strictly in prefix order through constIndex, one per NUM_TOKEN.
     */
    private final double[] constants;
    /**
     * Consumed strictly in prefix order through varIndex, one per VAR_TOKEN. A name repeats here
     * if the variable occurs more than once.
     */
    private final String[] variableNames;
    /**
     * When null, getExpressionString, equals and hashCode fall back to render().
     */
    private String source = null;

    /**
     * Encapsulates the evaluation state.
     */
    private int pos;
    /**
     * This cursor state is shared per instance, which is why evaluate(Map) and render() are
     * synchronized and reset it before each walk.
     */
    private int constIndex;
    private int varIndex;

    /**
     * Constructor.
     * @param ops The prefix compiled representation of this expression
     * @param nums Array containing the values of all constants present in the expression
     * @param vars All variables present in the expression
     * @param source The text this expression was parsed from, or {@code null}
     */
    Expression(int[] ops, double[] nums, String[] vars, String source)
    {
        // Evaluation and rendering always read opCodes[0], so an empty program is rejected here.
        if (ops == null || ops.length < 1)
            throw new IllegalArgumentException("bad function list received");

        opCodes = ops;
        constants = nums;
        variableNames = vars;
        this.source = (source == null ? null : source);
    }

    public static final Expression valueOf(Number d)
    {
        double dVal = d.doubleValue();

        // Only finite values are accepted. Use POSITIVE_INFINITY, NEGATIVE_INFINITY or
        // NOT_A_NUMBER for the others.
        if (Double.isInfinite(dVal) || Double.isNaN(dVal))
            throw new IllegalArgumentException();

        return parse(Double.toString(d.doubleValue()));
    }

    public static final Expression parse(String expression)
    {
        return parse(expression, true, null);
    }

    /**
     * Parses a valid string representation of an expression.
     * @param expression The expression to parse
     * @param err Receives the parse error, if any
     * @return An instance of this optimized expression
     */
    public static final Expression parse(String expression, ParseError[] err)
    {
        return parse(expression, true, err);
    }

    public static final Expression parse(String expression, boolean requireZeroOne, ParseError[] err)
    {
        return ExpressionParser.parse(expression, requireZeroOne, err);
    }

    /**
     * Evaluates this expression without any variable values.
     * 
     * @return A double representation of this expression.
     */
    public double evaluate()
    {
        return evaluate((Map) null);
    }

    /**
     * Allows expressions which use one or more variables to be computed. To create an expression, use
     * {@link Expression#parse(String)}.
     * 
     * @param p The variable values to use, or {@code null}.
     * @return The numeric computation result.
     * @throws ExpressionException If a variable is missing or the evaluation fails unexpectedly.
     */
    @SneakyThrows
    public synchronized double evaluate(Map p)
    {
        double ret = 0.0;

        try
        {
            // Reset the evaluation state.
            pos = -1;
            varIndex = 0;
            constIndex = 0;

            ret = evaluateNode(p);

        }
        catch (ExpressionException e)
        {
            // ExpressionException passes through unchanged. Anything else is wrapped, for example
            // a ClassCastException from a map value that is not a Number, or a
            // NullPointerException from a key mapped to null.
            throw e;
        }
        catch (Throwable e)
        {
            throw new ExpressionException("WARNING: unexpected error", e);
        }

        return ret;
    }

    /**
     * Convenience method for calling {@link #evaluate(Map)} with a single set of parameters
     * 
     * @param var The name of the variable
     * @param val The value of the variable
     * @return The numeric computation result
     */
    public double evaluate(String var, double val)
    {
        Map p = null;

        if (var != null)
        {
            // The null check keeps a null key out of the TreeMap. The double is boxed to a Double,
            // which satisfies the Number cast in evaluateNode.
            p = Maps.newTreeMap();
            p.put(var, val);
        }

        return evaluate(p);
    }

    /**
     * Convenience method for calling {@link #evaluate(Map)} with two sets of parameters
     * 
     * @param var1 The name of variable 1
     * @param val1 The value of variable 1
     * @param var2 The name of variable 2
     * @param val2 The value of variable 2
     * @return The numeric computation result
     */
    public double evaluate(String var1, double val1, String var2, double val2)
    {
        Map p = null;

        if (var1 != null)
        {
            p = Maps.newTreeMap();
            p.put(var1, val1);
        }

        // If var2 equals var1, val2 replaces val1.
        if (var2 != null)
        {
            if (p == null)
                p = Maps.newTreeMap();
            p.put(var2, val2);
        }

        return evaluate(p);
    }

    /**
     * Convenience method for calling {@link #evaluate(Map)} then validating the returned result and possibly
     * throwing an exception.
     * 
     * @param p The parameters to use.
     * @param allowNaN If {@code false}, NaN results are not allowed.
     * @param allowInfinity If {@code false}, {@link Double#POSITIVE_INFINITY} and {@link Double#NEGATIVE_INFINITY} are
     *            not allowed results.
     * @param allowNegative If {@code false}, negative numbers are not considered valid results.
     * @param allowPositive If {@code false}, positive numbers are not considered valid results.
     * @param allowZero If {@code false}, zero is not considered a valid result.
     * @return The numeric computation result.
     * @throws ExpressionException If any of the validation fail.
     */
    public double evaluateChecked(Map p, boolean allowNaN, boolean allowInfinity, boolean allowNegative,
        boolean allowPositive, boolean allowZero) throws ExpressionException
    {
        double ret = evaluate(p);

        // Validate results
        if (!allowNaN && Double.isNaN(ret))
            throw new ExpressionException("Expression evaluated to NaN");

        if (!allowInfinity && Double.isInfinite(ret))
            throw new ExpressionException("Expression evaluated to Infinity");

        if (!allowNegative && ret < 0.0)
            throw new ExpressionException("Expression resulted in a negative value");

        if (!allowPositive && ret > 0.0)
            throw new ExpressionException("Expression resulted in a positive value");

        // -0.0 == 0.0 is true, so negative zero counts as zero, not as negative.
        if (!allowZero && ret == 0.0)
            throw new ExpressionException("Expression evaluated to zero");

        return ret;
    }

    /**
     * The recursive function that actually computes the expression.
     * 
     * @param p The parameters to use.
     * @throws ExpressionException If a variable is missing.
     */
    private double evaluateNode(Map p) throws ExpressionException
    {
        double ret = 0;
        pos++;

        // Layout: NUM_TOKEN or VAR_TOKEN alone, or an operator index followed by its argument
        // count and then that many sub-trees. For example, 1+x is [index of +, 2, NUM_TOKEN,
        // VAR_TOKEN] with constants [1] and names [x].
        if (opCodes[pos] == NUM_TOKEN)
            return constants[constIndex++];
        else if (opCodes[pos] == VAR_TOKEN)
        {
            String vName = variableNames[varIndex++];

            // The variable must be present as a key; a null map therefore fails on the first
            // variable.
            if (p != null && p.containsKey(vName))
                return ((Number) p.get(vName)).doubleValue();

            throw new ExpressionException("Missing variable: " + vName);
        }

        // The extra pos++ moves to the argument count. The next recursive call then steps past it
        // onto the first argument.
        Operator op = OPERATORS.get(opCodes[pos++]);
        int nArgs = opCodes[pos];
        double args[] = new double[nArgs];

        // All arguments are evaluated left to right before apply, so no operator short-circuits.
        for (int i = 0; i < nArgs; i++)
        {
            args[i] = evaluateNode(p);
        }

        ret = op.apply(args);
        return ret;
    }

    /**
     * Returns the string that was used to create this expression. If no source string is known, the expression is
     * rendered from its compiled form instead.
     * 
     * @return The string representation of this expression.
     */
    public String getExpressionString()
    {
        // The stored text wins over the compiled form, so equals and hashCode compare text, not
        // numeric value.
        if (source == null)
            return render();

        return source;
    }

    /**
     * Builds a string form of this expression from its compiled representation, with every binary operation
     * enclosed in brackets.
     * 
     * @return A string form of this expression
     */
    public synchronized String render()
    {
        StringBuffer buf = new StringBuffer();

        pos = -1;
        varIndex = 0;
        constIndex = 0;

        this.renderNode(buf, 0);
        return buf.toString();
    }

    /**
     * The function that recursively renders the expression
     * 
     * @param src The buffer being rendered into
     * @param index The position in the buffer at which to insert this node
     * @return the number of characters inserted
     */
    private int renderNode(StringBuffer src, int index)
    {
        // Returns the length after minus the length before, that is, the characters this node
        // inserted. The caller uses it to offset the next insert.
        int ret = -src.length();
        pos++;

        if (opCodes[pos] == NUM_TOKEN)
        {
            double d = constants[constIndex++];

            // Whole values within long range print without a fraction, so 2.0 becomes "2". Others
            // use Double.toString, so 0.5 stays "0.5".
            if (Math.round(d) == d && d <= Long.MAX_VALUE && d >= Long.MIN_VALUE)
            {
                src.insert(index, (long) d);
            }
            else
            {
                src.insert(index, d);
            }
        }
        else if (opCodes[pos] == VAR_TOKEN)
        {
            String vName = variableNames[varIndex++];
            src.insert(index, vName);
        }
        else
        {
            Operator op = OPERATORS.get(opCodes[pos++]);
            int args = opCodes[pos];
            String token = op.getName();

            int i = 0;
            switch (op.getType())
            {
                case UNARY:
                    assert args == 1;
                    // Unary output has no brackets, for example -x.
                    src.insert(index + i, token);
                    i += token.length();
                    i += renderNode(src, index + i);
                    break;
                case BINARY:
                    assert args == 2;
                    // Every binary node is bracketed, so 1+x*2 renders as (1+(x*2)).
                    src.insert(index, "(");
                    i++;
                    i += renderNode(src, index + i);
                    src.insert(index + i, token);
                    i += token.length();
                    i += renderNode(src, index + i);
                    src.insert(index + i, ")");
                    break;
                case BRACKETED:
                    // Bracketed functions render as name(a,b), with commas between arguments only.
                    src.insert(index, token);
                    i += token.length();
                    src.insert(index + i, "(");
                    i++;
                    for (int j = 0; j < args; j++)
                    {
                        i += renderNode(src, index + i);

                        if (j != args - 1)
                        {
                            src.insert(index + i, ",");
                            i++;
                        }
                    }
                    src.insert(index + i, ")");
            }
        }

        ret += src.length();
        assert ret >= 0;
        return ret;
    }

    /**
     * Checks whether this expression uses the given variable.
     * 
     * @param var The name of the variable to check.
     * @return {@code True} if the expression contains the variable (case-insensitive), {@code false} otherwise
     */
    public boolean hasVariable(String var)
    {
        if (variableNames == null || var == null)
            return false;
        // Only the argument is lower-cased; stored names are compared exactly as stored.
        var = var.toLowerCase();

        for (String tmp : variableNames)
        {
            if (var.equals(tmp))
                return true;
        }

        return false;
    }

    public boolean hasVariables()
    {
        return (variableNames != null && variableNames.length > 0);
    }

    public String[] getVariables()
    {
        if (variableNames == null)
            return new String[0];

        // Returns a clone, so callers cannot alter the names this expression evaluates with.
        return variableNames.clone();
    }

    /**
     * Warning: this method will throw a meaningless exception if this expression contains one or more variables.
     * Otherwise, it is an alias for {@code evaluate()}.
     * 
     * @see #evaluate()
     * @return The double numerical result of calling {@code evaluate()}.
     */
    public double evaluateUnchecked()
    {
        try
        {
            return evaluate();
        }
        catch (Exception e)
        {
            // Catches any Exception, including the ExpressionException thrown for a missing
            // variable. Errors are not wrapped.
            throw new RuntimeException("Does this expression use variables?", e);
        }
    }

    @Override
    public String toString()
    {
        return getExpressionString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Expression)
        {
            Expression tmp = (Expression) o;
            return getExpressionString().equals(tmp.getExpressionString());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return getExpressionString().hashCode();
    }

    /**
     * Allows additional functions to be plugged into all expressions.
     * 
     * @param ops Collection of function objects to add
     */
    public static void addOperators(Collection ops)
    {
        // Changes the shared table for every expression. New operators are appended after the
        // existing ones.
        OPERATORS.setOperators(ops);
    }
}

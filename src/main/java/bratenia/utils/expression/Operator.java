package bratenia.utils.expression;

/**
 * An implementation class used to represent operators and functions in {@code Expression}.
 */
public abstract class Operator
{
    private final String name;

    private final int precedence;
    private final int arity;

    private final OperatorType type;

    /**
     * Constructor for user defined functions.
     * 
     * @param name The name of this function. Should be a single case-insensitive word.
     * @param numArgs The number of arguments this function accepts.
     */
    public Operator(String name, int numArgs)
    {
        // User functions are always BRACKETED with precedence 200.
        this(name, OperatorType.BRACKETED, numArgs, 200);
    }

    /**
     * Allows all operations to be specified. <i>It is the responsibility of the developer using this method to insure
     * the correctness of the specified parameters.</i> In other words, this method is to be used with caution!
     * 
     * @param name The name of this function. Should be a single case-insensitive word.
     * @param op whether this operator fits a unary, binary or bracketed sub-operation construct.
     * @param numArgs The number of arguments this function accepts.
     * @param precedence The mathematical precedence of this function. Higher precedence outranks lower precedence.
     */
    Operator(String name, OperatorType op, int numArgs, int precedence)
    {
        // Checked before trimming, so whitespace-only names fail too.
        if (name == null || "".equals(name.trim()))
            throw new IllegalArgumentException("name cannot be empty");

        if (precedence < 0 || numArgs < 0 || op == null)
            throw new IllegalArgumentException();

        // Only UNARY and BINARY fix the count; BRACKETED accepts any count of 0 or more.
        if (op == OperatorType.UNARY && numArgs != 1)
            throw new IllegalArgumentException("unary ops must have 1 arg");

        else if (op == OperatorType.BINARY && numArgs != 2)
                throw new IllegalArgumentException("binary ops must have 2 args");

        // Stored lower-cased and trimmed, so "Max " and "max" produce the same name.
        this.name = name.toLowerCase().trim();

        if (op == OperatorType.BRACKETED)
        {
            // After lower-casing, bracketed names may contain only a to z. Digits, underscores and
            // non-ASCII letters are rejected. Unary and binary names may be symbols.
            for (char c : this.name.toCharArray())
            {
                if (c < 'a' || c > 'z')
                throw new IllegalArgumentException("name must be pure alphabetic: " + name);
            }
        }

        this.type = op;
        this.arity = numArgs;
        this.precedence = precedence;
    }

    /**
     * Tells us whether the given number of arguments is acceptable for this function.
     * 
     * @param len the number of arguments in question.
     * @return true if {@code len} is a valid number of arguments for this function, and false otherwise.
     */
    public boolean matchesArity(int len)
    {
        // Exact match only: an operator has a single fixed arity.
        return len == arity;
    }

    /**
     * This method should calculate the result of this function given the arguments in {@code x}.
     * 
     * @param x the arguments with which to determine the result.
     * @return the result of this function for the arguments in {@code x}.
     */
    public abstract double apply(double... x);

    /**
     * Returns the name of this function, which should be understandable and case-insensitive.
     * <p>
     * A String containing the name of this function.
     */
    public final String getName()
    {
        assert name != null && !name.isEmpty();
        return name;
    }

    final Operator.OperatorType getType()
    {
        return type;
    }

    final int getPrecedence()
    {
        return precedence;
    }

    @Override
    public String toString()
    {
        return name;
    }

    enum OperatorType
    {
        UNARY, BINARY, BRACKETED;
    }
}

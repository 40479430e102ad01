package bratenia.utils.expression;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Compiles the text of an expression into the prefix op-code form that {@link Expression} evaluates.
 * <p>
 * The text may hold numbers ({@code 12}, {@code 0.5}, {@code 1.0E-5}), variables (a letter followed by letters,
 * digits or underscores; case-insensitive), brackets, the binary operators {@code + - * / ^}, the unary
 * operators {@code -} and {@code +}, and calls of the functions registered in the {@link OperatorTable}, such as
 * {@code sqrt(x)} or {@code min(a, b)}. Binary operators of equal precedence group from the left (like a
 * spreadsheet: {@code 2^3^2} is {@code (2^3)^2}); unary minus binds less tightly than {@code ^}, so
 * {@code -2^2} is {@code -(2^2)}. Text in single quotes is a comment and is skipped.
 * <p>
 * Op-code layout, in prefix order: a number is {@code NUM_TOKEN} (its value is the next entry of the constant
 * array), a variable is {@code VAR_TOKEN} (its name is the next entry of the variable array), and an operator is its
 * index in the {@link OperatorTable} followed by its number of arguments and then its arguments.
 */
final class ExpressionParser
{
    private static final int PREC_ADD = 10;
    private static final int PREC_MULTIPLY = 20;
    private static final int PREC_SIGN = 30;
    private static final int PREC_POWER = 40;

    static
    {
        OperatorTable.getInstance().setOperators(ImmutableList.of(
            binary("+", PREC_ADD, (a, b) -> a + b),
            binary("-", PREC_ADD, (a, b) -> a - b),
            binary("*", PREC_MULTIPLY, (a, b) -> a * b),
            binary("/", PREC_MULTIPLY, (a, b) -> a / b),
            binary("^", PREC_POWER, Math::pow),
            unary("-", a -> -a),
            unary("+", a -> a),
            function("abs", Math::abs),
            function("sqrt", Math::sqrt),
            function("exp", Math::exp),
            function("ln", Math::log),
            function("log", Math::log10),
            function("min", Math::min),
            function("max", Math::max)));
    }

    private final String text;
    private final List<Operator> matches = Lists.newArrayList();
    private int pos = 0;

    /** Syntax tree node: an operator with its arguments, a number, or a variable. */
    private static final class Node
    {
        Operator op;
        List<Node> args;
        double value;
        String variable;
    }

    /** Thrown internally to stop parsing at the first error. */
    private static final class Failure extends Exception
    {
        final ParseError error;

        Failure(ParseError error)
        {
            super(error.name(), null, false, false);
            this.error = error;
        }
    }

    private ExpressionParser(String text)
    {
        this.text = text;
    }

    /**
     * Parses the text of an expression.
     *
     * @param expression The text to parse
     * @param requireZeroOne If true, text holding no expression (blank or only comments) is an
     *            {@link ParseError#EMPTY_EXPRESSION} error; if false it parses as the constant 0
     * @param err If not null and not empty, receives the error in its first element (null on success)
     * @return The compiled expression, or null if the text is not a valid expression
     */
    static Expression parse(String expression, boolean requireZeroOne, ParseError[] err)
    {
        if (err != null && err.length > 0)
            err[0] = null;

        try
        {
            if (expression == null)
                throw new Failure(ParseError.EMPTY_EXPRESSION);

            ExpressionParser parser = new ExpressionParser(expression);
            parser.skipSpace();
            Node root;

            if (parser.atEnd())
            {
                if (requireZeroOne)
                    throw new Failure(ParseError.EMPTY_EXPRESSION);

                root = new Node();
            }
            else
            {
                root = parser.parseBinary(0);
                parser.skipSpace();

                if (!parser.atEnd())
                    throw new Failure(parser.peek() == ')' ? ParseError.UNMATCHED_BRACKETS : ParseError.SYNTAX_ERROR);
            }

            List<Integer> ops = Lists.newArrayList();
            List<Double> nums = Lists.newArrayList();
            List<String> vars = Lists.newArrayList();
            emit(root, ops, nums, vars);

            return new Expression(ops.stream().mapToInt(Integer::intValue).toArray(),
                nums.stream().mapToDouble(Double::doubleValue).toArray(), vars.toArray(new String[0]), expression);
        }
        catch (Failure f)
        {
            if (err != null && err.length > 0)
                err[0] = f.error;

            return null;
        }
    }

    /**
     * Parses operands joined by binary operators whose precedence is at least {@code minPrecedence}.
     */
    private Node parseBinary(int minPrecedence) throws Failure
    {
        Node left = parseUnary();

        while (true)
        {
            skipSpace();
            Operator op = atEnd() ? null : findOperator(Operator.OperatorType.BINARY);

            if (op == null || op.getPrecedence() < minPrecedence)
                return left;

            pos += op.getName().length();
            Node right = parseBinary(op.getPrecedence() + 1);
            left = operation(op, left, right);
        }
    }

    private Node parseUnary() throws Failure
    {
        skipSpace();
        Operator op = atEnd() ? null : findOperator(Operator.OperatorType.UNARY);

        if (op == null)
            return parsePrimary();

        pos += op.getName().length();
        return operation(op, parseBinary(op.getPrecedence()));
    }

    private Node parsePrimary() throws Failure
    {
        skipSpace();

        if (atEnd())
            throw new Failure(ParseError.MISSING_TERM);

        char c = peek();

        if (c == '(')
        {
            pos++;
            Node inner = parseBinary(0);
            expectClosingBracket();
            return inner;
        }

        if (Character.isDigit(c) || c == '.')
            return parseNumber();

        if (Character.isLetter(c))
            return parseName();

        if (c == ')' || c == ',' || findOperator(Operator.OperatorType.BINARY) != null)
            throw new Failure(ParseError.MISSING_TERM);

        throw new Failure(ParseError.SYNTAX_ERROR);
    }

    private Node parseNumber() throws Failure
    {
        int start = pos;

        while (!atEnd() && (Character.isDigit(peek()) || peek() == '.'))
            pos++;

        // An exponent needs at least one digit after the 'e' and its optional sign
        if (!atEnd() && (peek() == 'e' || peek() == 'E'))
        {
            int digits = pos + 1;

            if (digits < text.length() && (text.charAt(digits) == '+' || text.charAt(digits) == '-'))
                digits++;

            if (digits < text.length() && Character.isDigit(text.charAt(digits)))
            {
                pos = digits;

                while (!atEnd() && Character.isDigit(peek()))
                    pos++;
            }
        }

        Node node = new Node();

        try
        {
            node.value = Double.parseDouble(text.substring(start, pos));
        }
        catch (NumberFormatException e)
        {
            throw new Failure(ParseError.SYNTAX_ERROR);
        }

        return node;
    }

    private Node parseName() throws Failure
    {
        int start = pos;

        while (!atEnd() && (Character.isLetterOrDigit(peek()) || peek() == '_'))
            pos++;

        String name = text.substring(start, pos).toLowerCase(Locale.ROOT);
        skipSpace();

        if (atEnd() || peek() != '(')
        {
            Node node = new Node();
            node.variable = name;
            return node;
        }

        Operator function = null;
        OperatorTable.getInstance().findMatches(name, 0, matches);

        for (Operator op : matches)
        {
            if (op.getType() == Operator.OperatorType.BRACKETED && op.getName().equals(name))
                function = op;
        }

        if (function == null)
            throw new Failure(ParseError.SYNTAX_ERROR);

        pos++;
        List<Node> args = Lists.newArrayList();
        skipSpace();

        if (!atEnd() && peek() == ')')
        {
            pos++;
        }
        else
        {
            args.add(parseBinary(0));
            skipSpace();

            while (!atEnd() && peek() == ',')
            {
                pos++;
                args.add(parseBinary(0));
                skipSpace();
            }

            expectClosingBracket();
        }

        if (!function.matchesArity(args.size()))
            throw new Failure(ParseError.WRONG_NUM_ARGS);

        Node node = new Node();
        node.op = function;
        node.args = args;
        return node;
    }

    private void expectClosingBracket() throws Failure
    {
        skipSpace();

        if (atEnd())
            throw new Failure(ParseError.UNMATCHED_BRACKETS);

        if (peek() != ')')
            throw new Failure(ParseError.SYNTAX_ERROR);

        pos++;
    }

    /**
     * @return The longest operator of the given type whose name starts at the current position, or null.
     */
    private Operator findOperator(Operator.OperatorType type)
    {
        if (Character.isLetterOrDigit(peek()))
            return null;

        OperatorTable.getInstance().findMatches(text, pos, matches);

        for (Operator op : matches)
        {
            if (op.getType() == type)
                return op;
        }

        return null;
    }

    /**
     * Skips white space and quoted comments.
     */
    private void skipSpace() throws Failure
    {
        while (!atEnd())
        {
            if (Character.isWhitespace(peek()))
            {
                pos++;
            }
            else if (peek() == '\'')
            {
                int end = text.indexOf('\'', pos + 1);

                if (end < 0)
                    throw new Failure(ParseError.UNTERMINATED_COMMENT);

                pos = end + 1;
            }
            else
            {
                return;
            }
        }
    }

    private boolean atEnd()
    {
        return pos >= text.length();
    }

    private char peek()
    {
        return text.charAt(pos);
    }

    private static Node operation(Operator op, Node... args)
    {
        Node node = new Node();
        node.op = op;
        node.args = Lists.newArrayList(args);
        return node;
    }

    private static void emit(Node node, List<Integer> ops, List<Double> nums, List<String> vars)
    {
        if (node.op != null)
        {
            ops.add(OperatorTable.getInstance().indexOf(node.op));
            ops.add(node.args.size());

            for (Node arg : node.args)
                emit(arg, ops, nums, vars);
        }
        else if (node.variable != null)
        {
            ops.add(Expression.VAR_TOKEN);
            vars.add(node.variable);
        }
        else
        {
            ops.add(Expression.NUM_TOKEN);
            nums.add(node.value);
        }
    }

    private static Operator binary(String name, int precedence, DoubleBinaryOperator f)
    {
        return new Operator(name, Operator.OperatorType.BINARY, 2, precedence)
        {
            @Override
            public double apply(double... x)
            {
                return f.applyAsDouble(x[0], x[1]);
            }
        };
    }

    private static Operator unary(String name, DoubleUnaryOperator f)
    {
        return new Operator(name, Operator.OperatorType.UNARY, 1, PREC_SIGN)
        {
            @Override
            public double apply(double... x)
            {
                return f.applyAsDouble(x[0]);
            }
        };
    }

    private static Operator function(String name, DoubleUnaryOperator f)
    {
        return new Operator(name, 1)
        {
            @Override
            public double apply(double... x)
            {
                return f.applyAsDouble(x[0]);
            }
        };
    }

    private static Operator function(String name, DoubleBinaryOperator f)
    {
        return new Operator(name, 2)
        {
            @Override
            public double apply(double... x)
            {
                return f.applyAsDouble(x[0], x[1]);
            }
        };
    }
}

/*
 * Tests the expression parser through Expression. A parse keeps the source text, renders a fully
 * bracketed form with lower-case names, and evaluates with variable bindings, and a render parses
 * back to the same tree. Further cases pin down associativity and unary minus, registered
 * operators with a custom arity rule, one ParseError per kind of bad input, and the rule that
 * blank text may read as zero.
 */
package bratenia.utils.expression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ExpressionParserTest {

    @Test
    void parsesEvaluatesAndRendersBackToTheSameExpression() throws Exception {
        // The quoted part is a comment: it is kept in the expression string but dropped from the
        // render. The literal 1.5E-1 renders as 0.15.
        final String text = "'** WARNING: regenerated **'\n\n-2^2 + 12.5*PPHZ/ppsw - min(3, sqrt(16)) + 1.5E-1";
        final ParseError[] err = new ParseError[1];
        final Expression e = Expression.parse(text, err);
        assertNull(err[0]);
        assertEquals(text, e.getExpressionString());
        // -2^2 renders as -(2^2), because the power binds before the minus.
        assertEquals("(((-(2^2)+((12.5*pphz)/ppsw))-min(3,sqrt(16)))+0.15)", e.render());
        assertTrue(e.hasVariable("PPHZ"));
        // hasVariable finds PPHZ although names are stored in lower case, so the lookup ignores
        // case.
        assertArrayEquals(new String[] {"pphz", "ppsw"}, e.getVariables());

        final Map<String, Double> vars = Map.of("pphz", 4.0, "ppsw", 10.0);
        // With pphz 4 and ppsw 10: -(2^2) = -4, 12.5*4/10 = 5 and min(3, sqrt(16)) = 3, then
        // adding 0.15 gives -1.85.
        assertEquals(-4 + 5 - 3 + 0.15, e.evaluate(vars), 1e-12);
        final Expression again = Expression.parse(e.render());
        assertEquals(e.render(), again.render());
        assertEquals(e.evaluate(vars), again.evaluate(vars));

        // operators of equal precedence group from the left, unary minus binds less tightly than '^'
        assertEquals(64.0, Expression.parse("2^3^2").evaluate());
        assertEquals(0.25, Expression.parse("2^-2").evaluate());
        assertEquals(5.0, Expression.parse("2 - -3").evaluate());
        assertEquals(Double.POSITIVE_INFINITY, Expression.POSITIVE_INFINITY.evaluate());
        assertEquals(-7.5, Expression.valueOf(-7.5).evaluate());
        // Only pphz is bound here, and the evaluation is expected to throw.
        assertThrows(ExpressionException.class, () -> e.evaluate("pphz", 1.0));
    }

    @Test
    void callsRegisteredFunctionsWithTheArityTheyAccept() throws Exception {
        // The operator accepts any argument count from one up, as matchesArity says.
        Expression.addOperators(List.of(new Operator("sumall", 0) {
            @Override
            public double apply(final double... x) {
                double sum = 0;
                for (double v : x) {
                    sum += v;
                }
                return sum;
            }

            @Override
            public boolean matchesArity(final int n) {
                return n >= 1;
            }
        }));
        final Expression e = Expression.parse("sumall(1, x, 3*2) / 2");
        assertEquals("(sumall(1,x,(3*2))/2)", e.render());
        // With x = 5: (1 + 5 + 6) / 2 = 6.
        assertEquals(6.0, e.evaluate("x", 5.0));
        final ParseError[] err = new ParseError[1];
        // Zero arguments fail matchesArity, so the parse returns null and reports WRONG_NUM_ARGS.
        assertNull(Expression.parse("sumall()", err));
        assertEquals(ParseError.WRONG_NUM_ARGS, err[0]);
    }

    /**
     * With '|' as the delimiter and '"' as the quote, the first two rows pass an empty text and a
     * text with surrounding blanks. The second column is converted to ParseError by constant name.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', textBlock = """
        ""               | EMPTY_EXPRESSION
        " 'comment' "    | EMPTY_EXPRESSION
        1 +              | MISSING_TERM
        * 2              | MISSING_TERM
        ()               | MISSING_TERM
        max(1,)          | MISSING_TERM
        (1 + 2           | UNMATCHED_BRACKETS
        1 + 2)           | UNMATCHED_BRACKETS
        max(1, 2         | UNMATCHED_BRACKETS
        sqrt(1, 2)       | WRONG_NUM_ARGS
        1 $ 2            | SYNTAX_ERROR
        1 2              | SYNTAX_ERROR
        nofunc(1)        | SYNTAX_ERROR
        (1 2)            | SYNTAX_ERROR
        1.2.3            | SYNTAX_ERROR
        1 + 'unclosed    | UNTERMINATED_COMMENT
        """)
    void reportsEachParseError(final String text, final ParseError expected) {
        // The one-element array receives the error while parse returns null.
        final ParseError[] err = new ParseError[1];
        assertNull(Expression.parse(text, err));
        assertEquals(expected, err[0]);
    }

    @Test
    void blankTextIsZeroWhenAnExpressionIsNotRequired() {
        // With false as the second argument, text that is only a comment evaluates to 0 instead of
        // failing as EMPTY_EXPRESSION does above.
        assertEquals(0.0, Expression.parse(" 'nothing' ", false, null).evaluate());
    }
}

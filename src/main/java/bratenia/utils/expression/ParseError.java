/*
 * Lists the kinds of parse failure as plain constants that carry no message or data.
 */
package bratenia.utils.expression;

public enum ParseError
{
    EMPTY_EXPRESSION,
    MISSING_TERM,
    UNMATCHED_BRACKETS,
    WRONG_NUM_ARGS,
    SYNTAX_ERROR,
    UNTERMINATED_COMMENT
}

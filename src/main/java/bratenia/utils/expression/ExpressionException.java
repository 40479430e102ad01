/*
 * Checked exception for expression failures, so callers must catch or declare it; it carries a
 * message and optionally a cause.
 */
package bratenia.utils.expression;

/**
 * An exception thrown during expression evaluation.
 */
public final class ExpressionException extends Exception
{

    public ExpressionException(String message)
    {
        super(message);
    }

    /**
     * Keeps t as the cause, reachable through getCause.
     */
    public ExpressionException(String message, Throwable t)
    {
        super(message, t);
    }
}

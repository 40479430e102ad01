package bratenia.ccma.compound2;

import java.util.TreeMap;

/**
 * The variable values (for example "ph") that a compound's expressions are evaluated with. Variable names are
 * matched without regard to case, as the expression parser does.
 */
@SuppressWarnings("serial")
public final class EvalContext extends TreeMap<String, Double>
{
    /**
     * Creates an empty context.
     */
    EvalContext()
    {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}

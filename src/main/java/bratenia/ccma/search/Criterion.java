package bratenia.ccma.search;

import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.model.ChosenFile;

/**
 * A <code>Criterion</code> is an immutable object that equates to a
 * <code>SearchField</code>, <code>SearchOperation</code>, <code>Argument</code>
 * triplet. The criterion should be constructed by {@link CriterionRules} layer
 * to maintain data integrity.
 */
public final class Criterion
{
    private SearchField searchField;
    private SearchOperation operator;
    private Argument argument;

    /**
     * Package protected - constructed by {@link CriterionRules} layer.
     */
    Criterion(SearchField searchField, SearchOperation operator, Argument argument)
    {
        if (searchField == null || operator == null || argument == null)
            throw new IllegalArgumentException("received null params!");

        this.searchField = searchField;
        this.operator = operator;
        this.argument = argument;
    }

    public boolean matches(Context context, ChosenFile cf)
    {
        return operator.evaluate(context, cf, searchField, argument);
    }

    public SearchField getSearchField() { return searchField; }

    public SearchOperation getOperator() { return operator; }

    public Argument getArgument() { return argument; }

    @Override
    public boolean equals(Object aThat)
    {
        boolean isEqual = false;
        if (aThat instanceof Criterion)
        {
            Criterion that = (Criterion) aThat;
            isEqual =
                (this.searchField == that.searchField & this.operator == that.operator & this.argument.equals(that.argument));
        }
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        return searchField.hashCode() + operator.hashCode() + argument.hashCode();
    }
}

package bratenia.ccma.app.analysis.sensitivity;

import bratenia.utils.expression.Expression;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The pH sensitivities of a compound's clusters: for each cluster the expression of its centre and of the lower and
 * upper bounds of its transform window, as functions of the variable ph, and the pH range they hold for.
 */
public final class SensitivityResult
{
    private final List<Expression> centers;
    private final List<Expression> lowers;
    private final List<Expression> uppers;
    private final DoubleRange bounds;

    /**
     * @param centers the centre expression of each cluster.
     * @param lowers the lower transform bound of each cluster.
     * @param uppers the upper transform bound of each cluster.
     * @param bounds the pH range the expressions hold for.
     */
    public SensitivityResult(List<Expression> centers, List<Expression> lowers, List<Expression> uppers,
        DoubleRange bounds)
    {
        Preconditions.checkArgument(centers.size() == lowers.size() && lowers.size() == uppers.size());
        Preconditions.checkNotNull(bounds);
        this.centers = ImmutableList.copyOf(centers);
        this.lowers = ImmutableList.copyOf(lowers);
        this.uppers = ImmutableList.copyOf(uppers);
        this.bounds = bounds;
    }

    /** @return the number of clusters. */
    public int getClusterCount()
    {
        return centers.size();
    }

    /** @return the expression of a cluster's centre. */
    public Expression getCenterExpression(int cluster)
    {
        return centers.get(cluster);
    }

    /** @return the expression of the lower bound of a cluster's transform window. */
    public Expression getLowerExpression(int cluster)
    {
        return lowers.get(cluster);
    }

    /** @return the expression of the upper bound of a cluster's transform window. */
    public Expression getUpperExpression(int cluster)
    {
        return uppers.get(cluster);
    }

    /** @return the pH range the expressions hold for. */
    public DoubleRange getBounds()
    {
        return bounds;
    }
}

package bratenia.ccma.app.analysis.sensitivity;

import bratenia.ccma.chemistry.Polyprotic;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.util.ExpressionUtils;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

/**
 * Computes the pH sensitivities of a document's compound. Each cluster's centre is sampled over the compound's pH
 * range: a centre that does not move keeps its value; one that moves is fitted with the titration curve of one pKa,
 * written as {@code bphcurve}, and its transform window follows it as {@code btransformwindow}, within the pH
 * uncertainty of the document's spectrum and at least as wide as the window is now. A cluster that does not move
 * keeps its window. Runs off the FX thread, under a delay dialog the user can cancel.
 */
public final class SensitivityComputation
{
    /** The pH step between the samples of a cluster's centre, and between the pKa values tried. */
    private static final double SAMPLE_STEP = 0.1;
    private static final double PKA_STEP = 0.01;

    /** The change of a centre, in ppm, below which it counts as not moving. */
    private static final double TOLERANCE = 1.0e-9;

    private final Document document;
    private SensitivityResult result = null;
    private boolean cancelled = false;

    /** @param document the window whose compound is computed. */
    public SensitivityComputation(Document document)
    {
        Preconditions.checkNotNull(document);
        this.document = document;
    }

    /** Computes the sensitivities, unless the user cancels. */
    public void compute()
    {
        FxThreads.assertThread(false);
        final DocumentState state = document.getState();
        final Compound compound = new Compound(state.getCompound());
        final DoubleRange bounds = compound.getRange();
        final double uncertainty = state.getPeakList().getPhUncertainty();
        final List<Expression> centers = Lists.newArrayList();
        final List<Expression> lowers = Lists.newArrayList();
        final List<Expression> uppers = Lists.newArrayList();
        try (DelayDialog delay = DelayDialog.create(UiStrings.phSensitivitiesDelayDialogText$, document.getStage(),
            DelayDialog.ButtonKind.CANCEL, true))
        {
            final int clusterCount = compound.getClusterCount();
            for (int cluster = 0; cluster < clusterCount && !cancelled; cluster++)
            {
                final double[] curve = compound.getPeakCount(cluster) == 0 ? null : fit(compound, cluster, bounds);
                if (curve == null)
                {
                    final double center = compound.getPeakCount(cluster) == 0 ? 0.0 : compound.getClusterCenter(cluster);
                    centers.add(Expression.valueOf(Double.valueOf(center)));
                    lowers.add(compound.getClusterAlpha(cluster));
                    uppers.add(compound.getClusterBeta(cluster));
                }
                else
                {
                    compound.getEvalContext().put("ph", state.getPh());
                    final DoubleRange window = ExpressionUtils.effectiveRange(compound, cluster);
                    final String args = format("%.7f, %.7f, ph, 1, %.7f, %.7f, %.7f", bounds.lowerBound(), bounds.upperBound(),
                        curve[0], curve[1], curve[2]);
                    final String spread = format("%.7f, %.7f, 0", uncertainty, window.width() / 2.0);
                    centers.add(Expression.parse("bphcurve(" + args + ")"));
                    lowers.add(Expression.parse("btransformwindow(" + args + ", 0, " + spread + ")"));
                    uppers.add(Expression.parse("btransformwindow(" + args + ", 1, " + spread + ")"));
                }
                delay.getProgress().setProbability((cluster + 1.0) / clusterCount);
                cancelled = delay.getCancelAction().isSet();
            }
        }
        if (!cancelled)
        {
            result = new SensitivityResult(centers, lowers, uppers, bounds);
        }
    }

    /** @return true if the user cancelled the computation. */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /** @return the sensitivities, or null if they were not computed. */
    public Object getResult()
    {
        return result;
    }

    /**
     * @return the pKa and the acid and base centres of the titration curve that best fits the cluster's centre over
     *     the pH range, or null if the centre does not move.
     */
    private static double[] fit(Compound compound, int cluster, DoubleRange bounds)
    {
        final int count = (int) Math.round(bounds.width() / SAMPLE_STEP) + 1;
        final double[] phs = new double[count];
        final double[] centers = new double[count];
        double lowest = Double.POSITIVE_INFINITY;
        double highest = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < count; i++)
        {
            phs[i] = Math.min(bounds.lowerBound() + i * SAMPLE_STEP, bounds.upperBound());
            compound.getEvalContext().put("ph", phs[i]);
            centers[i] = compound.getClusterCenter(cluster);
            lowest = Math.min(lowest, centers[i]);
            highest = Math.max(highest, centers[i]);
        }
        if (highest - lowest < TOLERANCE)
        {
            return null;
        }
        double[] best = null;
        double bestResidual = Double.POSITIVE_INFINITY;
        for (double pKa = bounds.lowerBound(); pKa <= bounds.upperBound() + PKA_STEP / 2.0; pKa += PKA_STEP)
        {
            final double[] limits = fitLimits(phs, centers, pKa);
            if (limits != null)
            {
                double residual = 0.0;
                for (int i = 0; i < count; i++)
                {
                    final double error = Polyprotic.weightedDelta(phs[i], new double[] { pKa }, limits) - centers[i];
                    residual += error * error;
                }
                if (residual < bestResidual)
                {
                    bestResidual = residual;
                    best = new double[] { pKa, limits[0], limits[1] };
                }
            }
        }
        return best;
    }

    /**
     * @return the acid and base centres that fit the samples best, by least squares, for the given pKa; null if the
     *     samples cannot tell them apart.
     */
    private static double[] fitLimits(double[] phs, double[] centers, double pKa)
    {
        double saa = 0.0;
        double sab = 0.0;
        double sbb = 0.0;
        double sac = 0.0;
        double sbc = 0.0;
        for (int i = 0; i < phs.length; i++)
        {
            // the fractions of the acid and the base form at this pH
            final double base = 1.0 / (1.0 + Math.pow(10.0, pKa - phs[i]));
            final double acid = 1.0 - base;
            saa += acid * acid;
            sab += acid * base;
            sbb += base * base;
            sac += acid * centers[i];
            sbc += base * centers[i];
        }
        final double determinant = saa * sbb - sab * sab;
        if (Math.abs(determinant) < 1.0e-12)
        {
            return null;
        }
        return new double[] { (sac * sbb - sbc * sab) / determinant, (sbc * saa - sac * sab) / determinant };
    }

    private static String format(String pattern, Object... values)
    {
        return String.format(Locale.ROOT, pattern, values);
    }
}

/*
 * An undoable command that writes sensitivity expressions into the current compound: per-peak
 * alpha expressions, per-cluster alpha and beta transforms, and the compound range. The public
 * constructor leaves all four fields null. Its first run therefore performs a
 * SensitivityComputation inside a begin/end operation pair and turns the result into parsed
 * expressions; if the computation is cancelled, the command becomes silent and nothing is applied.
 * applySensitivities swaps each stored value with the compound's current one, so afterwards the
 * fields hold the previous values. getInverse builds a task from those fields; its run skips the
 * computation and swaps them back.
 */
package bratenia.ccma.sensitivity.undo;

import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.app.analysis.sensitivity.SensitivityComputation;
import bratenia.ccma.app.analysis.sensitivity.SensitivityResult;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.expression.Expression;
import bratenia.utils.expression.ExpressionException;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

public final class SensitivityTask extends BaseCommand
{
	private final Document	document;

	/**
	 * These fields are either all null (not yet computed) or all set. After an apply they hold the
	 * values that the inverse restores.
	 */
	private Map<ClusterPeak, Expression>	centerFormulas	= null;
	private Map<Integer, Expression>		lowerXforms		= null;
	private Map<Integer, Expression>		upperXforms		= null;
	private DoubleRange						bounds			= null;

	public SensitivityTask(final Document doc)
	{
		this(doc, null, null, null, null, false);
	}

	private SensitivityTask(final Document doc, final Map<ClusterPeak, Expression> formulas,
			final Map<Integer, Expression> lowerXforms, final Map<Integer, Expression> upperXforms,
			final DoubleRange bounds, final boolean isSilent)
	{
		super(false, true, isSilent);

		Preconditions.checkNotNull(doc);
		// All four values must be null together or non-null together. For example, formulas given
		// with null bounds throws IllegalArgumentException.
		if ((formulas == null) != (lowerXforms == null) //
				|| (lowerXforms == null) != (upperXforms == null) //
				|| (upperXforms == null) != (bounds == null))
		{
			throw new IllegalArgumentException();
		}

		this.document = doc;
		this.centerFormulas = formulas;
		this.lowerXforms = lowerXforms;
		this.upperXforms = upperXforms;
		this.bounds = bounds;

		setShortDescription(UiStrings.phSensitivitiesUndoMenuName$);
		setLongDescription(UiStrings.phSensitivitiesRedoMenuName$);
	}

	@Override
	public void run()
	{
		super.run();

		// Only a freshly built task computes here. An inverse task already carries its values and
		// goes straight to the apply step.
		if (centerFormulas == null || lowerXforms == null || upperXforms == null || bounds == null)
		{
			final DocumentState state = document.getState();
			try
			{
				// The matching endOperation sits in finally, so the pair stays balanced even if
				// compute throws.
				state.beginOperation(this.getClass().getSimpleName());

				final SensitivityComputation computation = new SensitivityComputation(document);
				computation.compute();

				if (computation.isCancelled())
				{
					setSilent(true);
				}
				else
				{
					computeSensitivities((SensitivityResult) computation.getResult());
				}
			}
			finally
			{
				state.endOperation(this.getClass().getSimpleName());
			}
		}

		// applySensitivities asserts the FX thread, so it is handed to FxThreads from this thread
		// rather than called directly.
		if (!isSilent())
			FxThreads.runAndWaitSafely(() -> applySensitivities());
	}

	private void computeSensitivities(final SensitivityResult result)
	{
		// Locale.ROOT keeps '.' as the decimal separator in the text that is parsed later. Exactly
		// seven fraction digits are used, so 0.05 prints as 0.0500000 and -0.0123 as -0.0123000.
		final DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.setMinimumFractionDigits(7);
		format.setMaximumFractionDigits(7);

		final Compound compound = document.getState().getCompound();
		if (compound == null)
			throw new IllegalStateException();

		centerFormulas = Maps.newHashMap();
		for (int nCluster = 0; nCluster < result.getClusterCount(); nCluster++)
		{
			final Expression expn = result.getCenterExpression(nCluster);
			final double centerPpm = compound.getClusterCenter(nCluster);

			final int nPeakCount = compound.getPeakCount(nCluster);
			for (int nPeak = 0; nPeak < nPeakCount; nPeak++)
			{
				final ClusterPeak cell = new ClusterPeak(nCluster, nPeak);

				// Append the formatted diff
				final double diff = compound.getPeakPosition(nCluster, nPeak) - centerPpm;
				final String str = StringUtils2.format(UiStrings.phSensitivitiesCenterExpn$, //
						expn.getExpressionString(), format.format(diff));

				// The parsed template goes through appendDeltaSuffix, which rewrites a constant
				// tail after the last ')' as a signed, seven-digit term.
				Expression centerExpn = appendDeltaSuffix(Expression.parse(str), format);
				assert centerExpn != null;

				centerFormulas.put(cell, centerExpn);
			}
		}

		lowerXforms = Maps.newHashMap();
		upperXforms = Maps.newHashMap();
		for (int nCluster = 0; nCluster < result.getClusterCount(); nCluster++)
		{
			final Expression lowerExpn = Expression
					.parse(StringUtils2.format(UiStrings.phSensitivitiesXformExpn$, //
							result.getLowerExpression(nCluster).getExpressionString()));
			final Expression upperExpn = Expression
					.parse(StringUtils2.format(UiStrings.phSensitivitiesXformExpn$, //
							result.getUpperExpression(nCluster).getExpressionString()));
			assert lowerExpn != null && upperExpn != null;

			lowerXforms.put(nCluster, lowerExpn);
			upperXforms.put(nCluster, upperExpn);
		}

		// The result's bounds are kept and later swapped into the compound range.
		bounds = result.getBounds();
		assert bounds != null;
	}

	private void applySensitivities()
	{
		FxThreads.assertThread(true);
		assert (centerFormulas != null && lowerXforms != null && upperXforms != null && bounds != null);

		final Compound compound = document.getState().getCompound();
		if (compound == null)
			throw new IllegalStateException();

		final Map<ClusterPeak, Expression> centerCommandFormulas = Maps.newHashMap();
		for (final Map.Entry<ClusterPeak, Expression> entry : centerFormulas.entrySet())
		{
			final ClusterPeak cell = entry.getKey();
			final int nCluster = cell.getCluster();
			final int nPeak = cell.getPeak();
			final Expression expn = entry.getValue();
			assert expn != null;

			// The compound's current alpha is saved before it is overwritten, so the new map holds
			// exactly what undo must put back.
			final Expression state = compound.getPeakAlpha(nCluster, nPeak);
			centerCommandFormulas.put(cell, state);

			compound.setPeakAlpha(nCluster, nPeak, expn);
		}
		// Replacing the field with the old values turns this task's state into the input for
		// getInverse.
		centerFormulas = centerCommandFormulas;

		final Map<Integer, Expression> commandLowers = Maps.newHashMap();
		for (final Map.Entry<Integer, Expression> entry : lowerXforms.entrySet())
		{
			final Integer nCluster = entry.getKey();
			final Expression expn = entry.getValue();
			assert expn != null;

			commandLowers.put(nCluster, compound.getClusterAlpha(nCluster));

			compound.setClusterAlpha(nCluster, expn);
		}
		lowerXforms = commandLowers;

		final Map<Integer, Expression> commandUppers = Maps.newHashMap();
		for (final Map.Entry<Integer, Expression> entry : upperXforms.entrySet())
		{
			final Integer nCluster = entry.getKey();
			final Expression expn = entry.getValue();
			assert expn != null;

			commandUppers.put(nCluster, compound.getClusterBeta(nCluster));

			compound.setClusterBeta(nCluster, expn);
		}
		upperXforms = commandUppers;

		// The range is swapped the same way as the expressions.
		final DoubleRange oldBounds = compound.getRange();

		compound.setRange(bounds);

		bounds = oldBounds;

		document.getState().setModified(true);
	}

	private static Expression appendDeltaSuffix(final Expression baseExpn, final DecimalFormat format)
	{
		if (baseExpn == null || format == null)
			throw new IllegalArgumentException();

		Expression appendedExpn = baseExpn;

		final String str = baseExpn.getExpressionString();
		// Only text after the last ')' is treated as a suffix, and it must be at least two
		// characters long. For example, "f(x)+0.05" has suffix "+0.05", which evaluates to 0.05
		// and becomes "f(x) + 0.0500000".
		final int endParenIndex = str.lastIndexOf(')');
		if (endParenIndex != -1)
		{
			// Negative infinity marks "no usable suffix". This covers a suffix that will not
			// parse, has variables, fails evaluation or evaluates to an infinity, and in all these
			// cases the input expression is returned unchanged.
			double deltaSuffix = Double.NEGATIVE_INFINITY;

			final int startIndex = endParenIndex + 1;
			if (startIndex < str.length() - 1)
			{
				final String suffix = str.substring(startIndex, str.length());
				final Expression suffixExpn = Expression.parse(suffix);
				if (suffixExpn != null && !suffixExpn.hasVariables())
				{
					try
					{
						deltaSuffix = suffixExpn.evaluateChecked(null, false, false, true, true, true);
					}
					catch (final ExpressionException ee)
					{
						deltaSuffix = Double.NEGATIVE_INFINITY;
					}
				}
			}
			if (!Double.isInfinite(deltaSuffix))
			{
				// The sign is taken from the value and the magnitude is formatted without it, so
				// -0.02 becomes " - 0.0200000". Zero, including -0.0, takes " + ".
				final String operator = (deltaSuffix < 0.0) ? " - " : " + ";
				final String newExpn = str.substring(0, startIndex) + operator
						+ format.format(Math.abs(deltaSuffix));

				final Expression newExpression = Expression.parse(newExpn);
				// If the rewritten text fails to parse, the unmodified expression is kept.
				if (newExpression != null)
				{
					appendedExpn = newExpression;
				}
			}
		}

		return appendedExpn;
	}

	@Override
	public Command getInverse()
	{
		// Valid only after a non-silent run, when the fields hold the swapped-out previous values.
		assert !isSilent();
		assert (centerFormulas != null && lowerXforms != null && upperXforms != null && bounds != null);

		return new SensitivityTask(document, centerFormulas, lowerXforms, upperXforms, bounds,
				!isUseLongDescription());
	}
}

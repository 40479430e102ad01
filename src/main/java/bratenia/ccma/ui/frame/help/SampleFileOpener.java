/*
 * A command that opens the sample for the host's current feature flags. It finds the sample
 * through a static map from four FeatureFlags values to sample dialog factories. The constructor
 * rejects a null host and a host whose flags have no map entry. run() reads the flags again and
 * hands the host to the matching factory's openSample.
 */
package bratenia.ccma.ui.frame.help;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.customizer.sample.CustomizerSample;
import bratenia.ccma.processor.sample.ProcessorSample;
import bratenia.ccma.profiler.dialog.WelcomeDialog;
import bratenia.ccma.simulator.sample.SimulatorSample;
import bratenia.ccma.core.ui.dialog.welcome.SampleDialog;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public final class SampleFileOpener extends BaseCommand {
	// Private Members
	private final CommandHost context;

	/**
	 * The map is a raw Map, so run() casts each value to SampleDialog.Factory. Guava's
	 * ImmutableMap.of throws at class load if two keys are equal.
	 */
	private final static Map sampleFiles = ImmutableMap.of(
			FeatureFlags.PROFILER,
			WelcomeDialog.sampleFactory,
			FeatureFlags.PROCESSOR,
			ProcessorSample.sampleFactory,
			FeatureFlags.CUSTOMIZER,
			CustomizerSample.sampleFactory,
			FeatureFlags.SIMULATOR,
			SimulatorSample.sampleFactory);

	// Constructors
	public SampleFileOpener(final CommandHost context) {
		super(true, false);
		Preconditions.checkNotNull(context);
		// This throws IllegalArgumentException for null flags or for flags with no map entry, so a
		// command is only built when a sample exists at that moment.
		Preconditions.checkArgument(isSampleAvailable(context.getFeatureFlags()));
		this.context = context;
	}

	// BaseCommand Implementation
	@Override
	public void run() {
		super.run();
		FxThreads.assertThread(true);
		// The flags are read again here rather than stored. If they no longer match a key, the
		// else branch throws.
		final FeatureFlags featureFlags = this.context.getFeatureFlags();
		if (sampleFiles.containsKey(featureFlags)) {
			((SampleDialog.Factory) sampleFiles.get(featureFlags)).openSample(this.context);
		}
		else {
			throw new IllegalArgumentException("No sample file available!");
		}

	}

	/**
	 * A null argument gives false instead of reaching the map lookup.
	 */
	public static boolean isSampleAvailable(final FeatureFlags featureFlags) {
		boolean result = false;
		if (featureFlags != null && sampleFiles.containsKey(featureFlags)) {
			result = true;
		}
		return result;
	}

}

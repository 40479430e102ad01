/*
 * Undoable command that sets the edition string and the feature set of a LicenseState as one step.
 * FeatureGroupState pairs an edition name with a cloned feature set and can be built from a
 * FeatureGroup or from the current LicenseState. applyState captures the current pair, writes the
 * requested pair when the two differ, and returns the captured pair. getInverse wraps that
 * captured pair in a new FeatureGroupCommand, so undo restores edition and features together.
 */
package bratenia.ccma.undo2;

import bratenia.ccma.licman.FeatureGroup;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

import java.util.EnumSet;

/**
 * Applies a FeatureGroup to a License, keeping state that can be used to undo it.
 * 
 */
public final class FeatureGroupCommand extends LicenseEditCommand {
			
	/**
	 * Value object whose equality covers both the name and the feature set. The features are
	 * cloned on the way in and on the way out, so no instance shares its set with a caller.
	 */
	static class FeatureGroupState {
		
		private final String name;
		private final EnumSet features;
		
		FeatureGroupState(String name, EnumSet features) {
			
			if (name == null || features == null) { throw new IllegalArgumentException(); }

			this.name = name;
			this.features = features.clone();
		}
		
		FeatureGroupState(FeatureGroup group) { 
			
			// A null group throws NullPointerException here, before the argument check of the main
			// constructor runs.
			this(group.getEditionString(), group.getFeatures());
		}
		
		FeatureGroupState(LicenseState state) {
			
			this(state.getEditionString(), state.getFeatures());
		}
		
		String getName() {
			
			return name;
		}
		
		EnumSet getFeatures() {
			
			return features.clone();
		}
		
		@Override
		public boolean equals(Object obj) {
			
			boolean result = false;
			
			if (obj instanceof FeatureGroupState) {
				
				FeatureGroupState that = (FeatureGroupState)obj;
				result = this.name.equals(that.name) && this.features.equals(that.features);
			}
			
			return result;
		}
		
		@Override
		public int hashCode() {
			
			// Combines the same two values that equals compares, so equal states hash alike.
			return this.name.hashCode() * 3 + this.features.hashCode();
		}
	}
	
	public FeatureGroupCommand(LicenseManagerContext license, FeatureGroup group) {
		
		this(license, new FeatureGroupState(group), false);
	}
	
	private FeatureGroupCommand(LicenseManagerContext license, FeatureGroupState state, boolean silent) {
		
		super(license, state, "applying feature group", silent);
		
		setShortDescription(Messages.applyFeatureGroupUndoMenuName$);
		setLongDescription(Messages.applyFeatureGroupRedoMenuName$);
	}
	
	/*==================================================
	 * Methods
	 *==================================================*/
	
	@Override
	public Command getInverse() {
		
		return new FeatureGroupCommand(this.license, (FeatureGroupState)this.previousValue, !this.isUseLongDescription());
	}
	
	@Override
	protected Object applyValue(LicenseState state, Object value) {
		
		FeatureGroupState newState = (FeatureGroupState)value;
		return applyState(state, newState);
	}
	
	protected FeatureGroupState applyState(LicenseState state, FeatureGroupState value) {
		
		FeatureGroupState previousState = new FeatureGroupState(state);
		
		// When only one of the two parts differs, both setters still run, but LicenseState fires
		// an event only for the part that changed.
		if (!previousState.equals(value)) {
			
			// A blank name makes setEditionString throw before the features are touched.
			state.setEditionString(value.getName());
			state.setFeatures(value.getFeatures());
		}
		else {
			
			setSilent(true);
		}
		
		return previousState;
	}
}

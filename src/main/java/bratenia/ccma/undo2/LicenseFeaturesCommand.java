/*
 * Undoable command that replaces the feature set of a LicenseState. applyFeatures takes a clone of
 * the current set, sets the new set only if it differs, and otherwise marks the command silent; it
 * returns the clone. getInverse builds another LicenseFeaturesCommand that carries previousValue,
 * with the negation of isUseLongDescription as its silent flag.
 */
package bratenia.ccma.undo2;

import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

import java.util.EnumSet;

/**
 * Changes the features of a License, keeping state that can be used to undo the change.
 * 
 */
public final class LicenseFeaturesCommand extends LicenseEditCommand {
	
	public LicenseFeaturesCommand(LicenseManagerContext license, EnumSet features) {
		
		this(license, features, false);
	}

	private LicenseFeaturesCommand(LicenseManagerContext license, EnumSet features, boolean silent) {
		
		super(license, features, "changing license features", silent);
		
		setShortDescription(Messages.changeLicenseFeatureUndoMenuName$);
		setLongDescription(Messages.changeLicenseFeatureRedoMenuName$);
	}
	
	/*==================================================
	 * Methods
	 *==================================================*/
		
	@Override
	public Command getInverse() {
		
		return new LicenseFeaturesCommand(this.license, (EnumSet)this.previousValue, !this.isUseLongDescription());
	}
	
	@Override
	protected Object applyValue(LicenseState state, Object value) {
		
		EnumSet newState = (EnumSet)value;
		return applyFeatures(state, newState);
	}
	
	protected EnumSet applyFeatures(LicenseState state, EnumSet value) {
		
		EnumSet previousValue = state.getFeatures();
		
		// A null value throws NullPointerException at equals, before LicenseState.setFeatures
		// could turn it into an empty set. Because getFeatures returned a clone, previousValue is
		// unaffected by later edits to the state.
		if (!value.equals(previousValue)) { state.setFeatures(value); }
		else { this.setSilent(true); }
		
		return previousValue;
	}
}

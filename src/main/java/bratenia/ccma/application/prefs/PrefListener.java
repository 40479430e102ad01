package bratenia.ccma.application.prefs;

public interface PrefListener {

	/**
	 * Notifies recipients when the value of a specific preference has been
	 * changed.
	 *
	 * @param prefName
	 *            [String] The name of the preference whose value has just been
	 *            changed <br/>
	 * <br/>
	 */
	public void preferenceChanged(String prefName);
}

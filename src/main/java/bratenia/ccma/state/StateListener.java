package bratenia.ccma.state;

/**
 * Clients can implement this interface in order to receive notifications of state changes.
 */
public interface StateListener {

    /**
     * Called when the state identified by the given ID has changed.
     */
    void stateChanged(Object propertyId);

}

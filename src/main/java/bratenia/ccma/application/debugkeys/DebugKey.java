package bratenia.ccma.application.debugkeys;

/** Implemented by self-contained descriptions of the various debugging operations we support via ctrl-f* keyboard combinations.
 * 
 */
interface DebugKey {

    /** Provides a short title to be printed next to the key code.
     * 
     */
    public String getTitle();

    /** Provides a more detailed description of the operation to perform.
     * 
     */
    public String getDescription();

    /** Performs the actual operation.
     * 
     */
    public void execute();
}

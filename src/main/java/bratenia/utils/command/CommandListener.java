/*
 * Declares a single-method callback interface whose implementations receive a Command instance.
 */
package bratenia.utils.command;

public interface CommandListener
{
    /**
     * The only abstract method, so lambdas can implement this interface.
     */
    void commandWasRun(Command command);
}

package bratenia.utils.command;

public interface Command extends Runnable
{
    /**
     * Main entry point for the command. It should be called from another object
     * in order to start the task's actual function. This method should NOT be
     * invoked directly because it will bypass the command pattern!
     * Execute the command's payload. Must not be invoked directly.
     */
    @Override
    void run();

    /**
     * Gets a string summary of this command.
     * @return a string summary of this command
     */
    String getDescription();

    boolean isBlockingAllowed();

    boolean isTrackInUndoHistory();

    /**
     * True if the command should not trigger Observer notifications.
     * Silent commands also do not get tracked in the undo system.
     */
    boolean isSilent();

    /**
     * Try to merge this command with the command given and if it succeeds
     * return true; otherwise return false. If false is returned, then
     * the Undo system will hold onto the command given.
     * @param command Command to try to merge with
     * @return True if the command was merged.
     */
    boolean mergeWith(Command command);

    /**
     * Gets a command that will undo this command or null
     * @return A command that will undo this command or null
     * if this command cannot be undone.
     */
    Command getInverse();
}

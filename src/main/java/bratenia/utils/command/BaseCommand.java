/*
 * Gives default Command behaviour for subclasses to extend. The blocking and undo-tracking flags
 * are fixed in the constructor, while the descriptions and the silent flag can be changed later.
 * run() only enforces the one-shot rule. getInverse() returns null and mergeWith() returns false,
 * so nothing can be undone or merged unless a subclass overrides them.
 */
package bratenia.utils.command;

/**
 * BaseCommand class implements the Command interface by default.
 */
public class BaseCommand implements Command
{
    /**
     * Set by run(). Once it is true, every later run() throws, so each instance runs at most once.
     */
    private boolean hasRun = false;

    /**
     * UndoHistory treats a non-null inverse with this flag false as an invalid pair: it logs the
     * error and clears both stacks.
     */
    private boolean trackInUndoHistory = false;

    private boolean blockingAllowed = true;

    private boolean silent = false;

    private boolean useLongDescription = false;

    private String shortDescription = "";

    private String longDescription  = "";

    public BaseCommand(final boolean blockingAllowed, final boolean trackInUndoHistory)
    {
        // Delegates with useLongDescription set to false.
        this(blockingAllowed, trackInUndoHistory, false);
    }

    public BaseCommand(final boolean blockingAllowed,
                       final boolean trackInUndoHistory,
                       final boolean useLongDescription)
    {
        this.blockingAllowed      = blockingAllowed;
        this.trackInUndoHistory   = trackInUndoHistory;
        this.setUseLongDescription(useLongDescription);
    }

    @Override
    public String getDescription()
    {
        return this.isUseLongDescription() ? shortDescription : longDescription;
    }

    public String getShortDescription()
    {
        assert shortDescription != null;
        return shortDescription;
    }
    public void setShortDescription(final String description)
    {
        // Null is stored as "", so the getter's assert holds and toString never prints "null".
        this.shortDescription = description != null ? description : "";
    }

    public String getLongDescription()
    {
        assert longDescription != null;
        return longDescription;
    }
    public void setLongDescription(final String description)
    {
        this.longDescription = description != null ? description : "";
    }

    public boolean isUseLongDescription()
    {
        return useLongDescription;
    }
    public void setUseLongDescription(final boolean useLongDescription)
    {
        this.useLongDescription = useLongDescription;
    }

    @Override
    public boolean isBlockingAllowed()
    {
        return blockingAllowed;
    }

    @Override
    public boolean isTrackInUndoHistory()
    {
        return trackInUndoHistory;
    }

    /**
     * Gets a command that will undo this command. BaseCommand has none.
     * @return null, this command cannot be undone.
     */
    @Override
    public Command getInverse()
    {
        // When UndoHistory.record receives a null inverse, it clears the whole undo stack instead
        // of pushing an entry.
        return null;
    }

    @Override
    public boolean isSilent()
    {
        return silent;
    }
    public void setSilent(final boolean silent)
    {
        this.silent = silent;
    }

    /**
     * BaseCommand never merges with another command.
     * @param command Command to try to merge with
     * @return Always false.
     */
    @Override
    public boolean mergeWith(final Command command)
    {
        // In UndoHistory.record, a false result means the new inverse is pushed as a separate undo
        // entry.
        return false;
    }

    /**
     * Marks the command as run; a command may only be run once.
     */
    @Override
    public void run()
    {
        if (this.hasRun)
        {
            throw new IllegalStateException("You can't invoke a Command twice!");
        }
        this.hasRun = true;
    }

    @Override
    public String toString()
    {
        // With both descriptions left at their default "", this yields "[Command: ]".
        return "[Command: " + this.getDescription() + "]";
    }
}

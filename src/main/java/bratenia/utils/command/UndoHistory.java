package bratenia.utils.command;

import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

/**
 * UndoHistory is a two-stack Undo system that stores up to a fixed number
 * of Undo commands and their resulting Redo commands.
 * Thread safe and MT safe w/ respect to itself but need to lock locally
 * (with respect to the class that uses it) when doing multiple operations that
 * must be guaranteed to occur as a unit.
 */
public final class UndoHistory
{
    /**
     * List of Command objects that can be undone.
     */
    private final LinkedList undoStack = Lists.newLinkedList();

    /**
     * List of Command objects that can be redone.
     */
    private final LinkedList redoStack = Lists.newLinkedList();

    /**
     * The capacity of the undo stack cannot change once set.
     */
    private final int capacity;

    /**
     * Creates an new undo history object with limited capacity.
     * @param capacity the number of items to track in the undo stack, at least 1
     */
    UndoHistory(final int capacity)
    {
        Preconditions.checkArgument(capacity > 0);
        this.capacity = capacity;
    }

    /**
     * Records the inverse of a newly run command on the undo stack
     * and clears the redo stack.
     * @param command the command that was run, can't be null
     */
    synchronized void record(final Command command)
    {
        if (command == null)
        {
            throw new IllegalArgumentException("null param received");
        }

        /**
         * Update the undo/redo system
         */
        final Command inverse = command.getInverse();

        /**
         * A new command makes the redo stack obsolete
         */
        redoStack.clear();
        if (!isValidPair(command, inverse))
        {
            Log.logObject("ERROR: can't record invalid undo/redo pair: " + command);
            snapshotAndClear();
        }
        else if (inverse == null)
        {
            undoStack.clear();
        }
        else if (!undoStack.isEmpty() && inverse != null)
        {
            /**
             * Try to merge this command with the previous one pushed
             * on the undo stack, if unsuccessful, then simply push.
             */
            if (!((Command)(undoStack.getLast())).mergeWith(inverse))
            {
                undoStack.addLast(inverse);
            }
        }
        else
        {
            undoStack.addLast(inverse);
        }

        /**
         * Knock the oldest off the stack if we're past the limit
         */
        trimToCapacity();
        assert size() <= getCapacity();
    }

    /**
     * Move stuff from the undo stack to the redo stack.
     * If there is nothing to undo or the pair is invalid, then the undo/redo
     * system will be cleared.
     */
    synchronized void undo()
    {
        if (peekUndo() == null)
        {
            Log.logObject("ERROR: can't record non-existant UNDO command!");
            snapshotAndClear();
        }
        else
        {
            /**
             * Update the redo/undo system
             */
            final Command command = (Command)(undoStack.removeLast()); // remove the last element
            final Command inverse = command.getInverse();
            if (!isValidPair(command, inverse))
            {
                Log.logObject("ERROR: can't record invalid undo/redo pair: " + command);
                snapshotAndClear();
            }
            else if (inverse == null)
            {
                redoStack.clear();
            }
            else
            {
                redoStack.addFirst(inverse); // a new redo entry
            }
        }

        assert size() <= getCapacity();
    }

    /**
     * Move stuff from the redo stack to the undo stack, without merging.
     * If there is nothing to redo or the pair is invalid, then the undo/redo
     * stacks will be cleared.
     */
    synchronized void redo()
    {
        if (peekRedo() == null)
        {
            Log.logObject("ERROR: can't record non-existant REDO command!");
            snapshotAndClear();
        }
        else
        {
            /**
             * Update the redo/undo system
             */
            final Command command = (Command)(redoStack.removeFirst()); // remove the first element
            final Command inverse = command.getInverse();
            if (!isValidPair(command, inverse))
            {
                Log.logObject("ERROR: can't record invalid undo/redo pair: " + command);
                snapshotAndClear();
            }
            else if (inverse == null)
            {
                undoStack.clear();
            }
            else
            {
                undoStack.addLast(inverse); // a new undo entry
            }
        }

        assert size() <= getCapacity();
    }

    /**
     * A pair is valid unless the inverse exists and is not tracked
     * in the undo history.
     * @param command Can't be null.
     * @param inverse Can be null.
     * @return True if the combination is valid.
     */
    private boolean isValidPair(final Command command, final Command inverse)
    {
        if (command == null)
        {
            throw new IllegalArgumentException("can't validate null command");
        }

        boolean valid = true;
        if (inverse != null && !inverse.isTrackInUndoHistory())
        {
            Log.logObject("shouldTrackInUndoHistory can't be false: " + inverse);
            valid = false;
        }
        return valid;
    }

    /**
     * Used to trim the old undo entries off from the 'start' of the undo stack.
     * The end of the undo stack is the most recent elements.
     */
    private void trimToCapacity()
    {
        while (undoStack.size() > capacity)
        {
            undoStack.removeFirst();
        }
    }

    /**
     * Try to find a command that can be undone.
     * @return command that can be undone or null if no such command is found.
     */
    public synchronized Command peekUndo()
    {
        Command command = null;
        if (!undoStack.isEmpty())
        {
            command = (Command)(undoStack.getLast());
        }
        return command;
    }

    /**
     * Try to find a command that can be redone.
     * @return command that can be redone or null if no such command is found.
     */
    public synchronized Command peekRedo()
    {
        Command command = null;
        if (!redoStack.isEmpty())
        {
            command = (Command)(redoStack.getFirst());
        }
        return command;
    }

    /**
     * Gets the number of items that can be saved in the undo list. (Fixed
     * at construction time.)
     * @return number of items that can be saved in the undo list
     */
    public synchronized int getCapacity()
    {
        assert capacity > 0;
        return capacity;
    }

    public synchronized int size()
    {
        return (undoStack.size()) + (redoStack.size());
    }

    /**
     * Gets a duplicate, immutable copy of the Undo and Redo stacks and clear
     * them at the same time. The undo/redo stacks are no connected in any way
     * to the returned array after they are cloned.
     * @return A duplicate of the undo and redo stacks.
     */
    public synchronized Object snapshotAndClear()
    {
        final Object snapshot = new Object[] { ImmutableList.copyOf(undoStack),
                                               ImmutableList.copyOf(redoStack) };
        undoStack.clear();
        redoStack.clear();
        return snapshot;
    }

    /**
     * Restore an array obtained using snapshotAndClear().
     * @param snapshot array obtained using snapshotAndClear().
     */
    @SuppressWarnings("unchecked")
    public synchronized void restore(final Object snapshot)
    {
        snapshotAndClear();

        final List undoItems = (List)(((Object[])snapshot)[0]);
        final List redoItems = (List)(((Object[])snapshot)[1]);
        undoStack.addAll(undoItems);
        redoStack.addAll(redoItems);

        assert size() <= getCapacity();
    }
}

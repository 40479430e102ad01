package bratenia.ccma.refeditor;

import bratenia.ccma.refeditor.state.MetaCompoundState;
import bratenia.ccma.refeditor.state.MetaField;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

/**
 * Changes one field of the edited metadata, keeping the previous text so that the change can be undone. Runs on the
 * FX thread.
 */
public final class MetaFieldCommand extends BaseCommand
{
    private final RefEditorHost host;
    private final MetaField field;
    private final String value;
    private String previousValue = null;

    /**
     * @param host the Reference Editor.
     * @param field the field to change.
     * @param value its new text.
     */
    public MetaFieldCommand(RefEditorHost host, MetaField field, String value)
    {
        this(host, field, value, false);
    }

    private MetaFieldCommand(RefEditorHost host, MetaField field, String value, boolean useLongDescription)
    {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(field);
        Preconditions.checkNotNull(value);
        this.host = host;
        this.field = field;
        this.value = value;
        setShortDescription(Messages.printf(Messages.editUndoMenuName$, field.getDisplayName()));
        setLongDescription(Messages.printf(Messages.editRedoMenuName$, field.getDisplayName()));
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);

        MetaCompoundState state = host.getLicenseState();
        previousValue = state.get(field);
        if (value.equals(previousValue))
        {
            setSilent(true);
        }
        else
        {
            state.set(field, value);
            state.setModified(true);
            Log.logObject("METACOMPOUND CHANGE: " + field);
        }
    }

    @Override
    public Command getInverse()
    {
        return new MetaFieldCommand(host, field, previousValue, !isUseLongDescription());
    }
}

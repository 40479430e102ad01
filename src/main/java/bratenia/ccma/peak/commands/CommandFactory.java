package bratenia.ccma.peak.commands;

import bratenia.ccma.core.command.factory.CommandFactoryBase;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.compound3.CompoundWindowTask;
import bratenia.utils.command.Command;

/**
 * Command factory for compound window task commands.
 */
public final class CommandFactory extends CommandFactoryBase {

    /**
     * Constructs the command factory.
     * 
     * @param document
     *        The document to create the command factory for.
     */
    public CommandFactory(Document document) {
        super(document);
    }

    /**
     * Creates the compound window task command.
     * 
     * @return The compound window task command.
     */
    @Override
    protected Command createCommand(CommandHost host) {
        return new CompoundWindowTask((Document) host, true);
    }
}

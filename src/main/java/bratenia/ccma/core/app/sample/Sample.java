package bratenia.ccma.core.app.sample;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.utils.command.BaseCommand;

import com.google.common.base.Preconditions;

/**
 * The sample document of a module. Running it hands the sample to the module, just as launching the module with
 * that document would. Runs on the FX thread.
 */
public class Sample extends BaseCommand
{
    private final CommandHost host;
    private final DocumentOptions options;

    /**
     * @param host the module that opens the sample.
     * @param options the options that name the sample file.
     */
    public Sample(CommandHost host, DocumentOptions options)
    {
        super(true, false);
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(options.getOpenedFile());
        this.host = host;
        this.options = options;
    }

    @Override
    public void run()
    {
        super.run();
        host.setContext(options);
    }
}

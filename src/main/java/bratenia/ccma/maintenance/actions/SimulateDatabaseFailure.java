/*
 * Command that asks the ChangeManager for a compound set under a fixed UUID built from two
 * Long.MAX_VALUE halves and expects to get nothing back. A non-null set makes run throw a
 * RuntimeException; a null result leads to an information message saying that library access will
 * now fail.
 */
package bratenia.ccma.maintenance.actions;

import bratenia.ccma.libman.AppContext;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.utils.command.BaseCommand;

import java.util.UUID;

public final class SimulateDatabaseFailure extends BaseCommand {
    private final AppContext context;

    public SimulateDatabaseFailure(final AppContext ac) {
        super(false, false);

        // The context is kept only for its window, which owns the message shown at the end of run.
        if (ac == null){
            throw new IllegalArgumentException();
        }

        context = ac;
    }

    @Override
    public void run() {
        super.run();

        // Attempt a bogus query of the library database.
        UUID uuid = new UUID(Long.MAX_VALUE, Long.MAX_VALUE);
        // A null result is taken as the expected failure of the lookup. Any set found means the
        // database still answered, so run throws before the message is shown.
        CompoundSet compoundSet = ChangeManager.getInstance().getCompoundSet(uuid);
        if (compoundSet != null){
            // Oops.  The database didn't fail as advertised!
            throw new RuntimeException("that method call should have failed!");
        }

        // Else all is well!
        String message =
                "The Library database connection is broken.\n\nAll attempts " +
                "to access the compound library will now fail.";
        
        Dialogs.showMessage(context.getWindow(), message,
                "Simulated Library Failure", Dialogs.INFORMATION, true);
    }
}

/*
 * Shows the welcome message: the main text template is formatted with two arguments, then passed
 * to BaseDialog along with the context, a true flag and a fixed string key.
 */
package bratenia.ccma.d.dialog;

import bratenia.ccma.fx.dialog.message.BaseDialog;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.utils.StringUtils2;

public final class WelcomeDialog extends BaseDialog
    {
    public WelcomeDialog(final AppContext context)
        {
        super(
            context,
            StringUtils2.format(
                Messages.welcomeDialogMainText$,
                new Object[] { "http://www.vendor.example/support/nmrsuite/8.4/librarymanager", "%s" }),
            null,
            true,
            "libman.welcome.dialog");
        }
    }

/*
 * Supplies the window-task machinery with a CompoundSaveTask for the document window; the context
 * passed to createTask is cast to Document, so it must be one.
 */
package bratenia.ccma.compound3;

import bratenia.ccma.application.tasks.ApplicationTask;
import bratenia.ccma.common.app.window.WindowContext;
import bratenia.ccma.common.app.window.WindowTaskFactory;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.CompoundSaveTask;

public final class CompoundWindowFactory extends WindowTaskFactory {

   public CompoundWindowFactory(final Document _window) {
      super(_window);
   }

   @Override
   protected ApplicationTask createTask(final WindowContext _context) {
      return new CompoundSaveTask((Document) _context);
   }

}

/*
 * Window task for the compound document. It is available only when activation allows saving the
 * customizer, it saves through a SaveCompoundFileTask, and resetting clears the document state's
 * highlight, selection and compound. The context is the Document given at construction, read back
 * through a cast.
 */
package bratenia.ccma.compound3;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.common.app.window.WindowContext;
import bratenia.ccma.common.app.window.WindowTask;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.command.Command;

import java.util.Set;

public final class CompoundWindowTask extends WindowTask {

   protected Document getWindow() {
      return (Document) super.getContext();
   }

   /**
    * Allocates a window task for the compound window.
    * @param _window the window.
    * @param _saveUsingSaveAs passed on to the window task.
    */
   public CompoundWindowTask(final Document _window, final boolean _saveUsingSaveAs) {
      super(_window, _saveUsingSaveAs);
   }

   @Override
   protected boolean isAvailable() {
      return Activation.getInstance().canSaveCustomizer();
   }

   @Override
   protected Command createSaveCommand() {
      final Document window = this.getWindow();
      return new SaveCompoundFileTask(window, false);
   }

   @Override
   protected void resetState() {
      final DocumentState state = getWindow().getState();
      // The casts give each null a static type, which decides the setter overload if more than one
      // exists.
      state.setHighlight((Set<Integer>)null);
      state.setSelection(null, null);
      state.setCompound((Compound) null);
   }

   @Override
   protected WindowContext getContext() {
      return this.getWindow();
   }

}

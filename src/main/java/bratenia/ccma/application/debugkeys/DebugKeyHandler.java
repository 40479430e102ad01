package bratenia.ccma.application.debugkeys;

import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/** Listens for special key combinations (supported function keys pressed with Modifier.SHORTCUT or Modifier.SHORTCUT-Modifier.SHIFT) and
 * either runs the matching debug operation or logs its description.
 * 
 */
public class DebugKeyHandler implements
        EventHandler {

    // singleton
    private static DebugKeyHandler instance = null;

    /** Indicates whether or not we should log every user keyboard event.
     * 
     */
    private boolean loggingEnabled = false;

    /** Supported debug operations, indexed by their key code.
     * 
     */
    private final Map keysByCode = Maps.newHashMap();

    private DebugKeyHandler() {
        keysByCode.put(KeyCode.F1, new ListDebugKeys());
        keysByCode.put(KeyCode.F2, new MemoryDebugKey());
        keysByCode.put(KeyCode.F3, new GcDebugKey());
        keysByCode.put(KeyCode.F4, new KeyLoggingKey());
        keysByCode.put(KeyCode.F5, new UserInputToggleKey());
        keysByCode.put(KeyCode.F6, new PrefsLoggingKey());
        keysByCode.put(KeyCode.F7, new PreferenceOverrideKey());
        keysByCode.put(KeyCode.F12, new ErrorDialogKey());
    }

    /** Core implementation of the EventHandler<KeyEvent> interface.  Checks for special key combinations and performs related debug operations,
     * otherwise allows key events to pass through unmolested.
     * 
     * @param event - the key event to process
     */
    public void onKeyEvent(final KeyEvent event) {
        // log all keyboard operations if we're supposed to.
        if (loggingEnabled) {
            Log.logObject(DebugKeyHandler.this.describeEvent(event));
        }
        final KeyCode code = event.getCode();
        final boolean knownKey = event.getEventType() == KeyEvent.KEY_PRESSED && keysByCode.containsKey(code);
        final boolean description = knownKey && event.isShortcutDown() && event.isShiftDown();
        final boolean operation = knownKey && !description && event.isShortcutDown();

        // go look for the descriptor:
        if (description) {
            Log.newline();
            DebugKey key = (DebugKey) keysByCode.get(code);
            Log.logObject("DEBUG KEY TITLE: " + key.getTitle() + " (Shortcut-" + code + ")");
            Log.logObject(StringUtils2.wrapLines("DEBUG KEY DESCRIPTION: " + key.getDescription(), 70, 0).trim());
            Log.newline();
        } else if (operation) {
            Log.newline();
            DebugKey key = (DebugKey) keysByCode.get(code);
            Log.logObject("===== DEBUG KEY: " + key.getTitle() + " (Ctrl-" + code + ")");
            key.execute();
        }
        if (description || operation) {
            event.consume();
        }
    }

    /** Describes the relevant details of the supplied event in a format that is easy to read.
     * 
     * @param event - the key event in question
     * @return a String summary of the event, for logging (or other) purposes.
     */
    private String describeEvent(final KeyEvent event) {
        EventType et = event.getEventType();
        StringBuffer sb = new StringBuffer();
        if (et == KeyEvent.KEY_TYPED) {
            String ch = event.getCharacter();
            if (ch.length() != 1 || ch.charAt(0) < 0x20 || ch.charAt(0) > 0xB0) {
                ch = "?";
            }
            sb.append("typed    >  " + ch);
        } else {
            sb.append((et == KeyEvent.KEY_PRESSED) ? "pressed  >  " : "");
            sb.append((et == KeyEvent.KEY_RELEASED) ? "released >  " : "");
            sb.append(event.getCode());
        }
        List modifiers = new LinkedList();
        if (event.isShortcutDown()) {
            modifiers.add("shortcut");
        }
        if (event.isAltDown()) {
            modifiers.add("alt");
        }
        if (event.isShiftDown()) {
            modifiers.add("shift");
        }
        String mods = " [modifiers: " + (modifiers.isEmpty() ? " none]" : Joiner.on(", ").join(modifiers) + "]");
        String source =
                " [source: " + (event.getSource() == null ? "null" : event.getSource().getClass().getSimpleName()) + "]" + " [target: " +
                        (event.getTarget() == null ? "null" : event.getTarget().getClass().getSimpleName()) + "]";
        return sb.toString() + mods + source;
    }

    /** Attaches the singleton key event filter to the provided scene.
     * 
     * @param scene - the scene to which the filter should be attached.
     */
    public final static void install(Scene scene) {
        if (scene != null) {
            scene.addEventFilter(KeyEvent.ANY, getInstance());
        }
    }

    /** Controls whether or not key events are logged.
     * 
     * @param desired - true for key events to be logged.
     */
    public final static void setLogging(boolean desired) {
        getInstance().loggingEnabled = desired;
    }

    /**
     * @return true if key events are being logged.
     */
    public final static boolean isLogging() {
        return getInstance().loggingEnabled;
    }

    // create my singleton, if not already done.
    private final static DebugKeyHandler getInstance() {
        if (instance == null) {
            instance = new DebugKeyHandler();
        }
        return instance;
    }

    /* (non-Javadoc)
     * @see javafx.event.EventHandler#handle(javafx.event.Event) */
    @Override
    public void handle(Event event) {
        onKeyEvent((KeyEvent) event);
    }

    /** Debug operation for showing the list of other available debug operations.
     * 
     *
     */
    private class ListDebugKeys implements
            DebugKey {
        /* (non-Javadoc)
         * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
        @Override
        public String getTitle() {
            return "List All Debug Keys";
        }

        /* (non-Javadoc)
         * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
        @Override
        public String getDescription() {
            return "Provides a list of all debug keys that are currently available.";
        }

        /* (non-Javadoc)
         * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
        @Override
        public void execute() {
            Log.logObject("To see help for a debug operation, press Ctrl-Shift-KEY");
            Log.logObject("To execute a debug operation, press Ctrl-KEY");
            List keys = Lists.newArrayList(DebugKeyHandler.this.keysByCode.keySet());
            Collections.sort(keys);
            for (Iterator i = keys.iterator(); i.hasNext();) {
                KeyCode code = (KeyCode) i.next();
                Log.logObject(StringUtils2.format("   %3s - %s",
                        new Object[]{code, ((DebugKey) DebugKeyHandler.this.keysByCode.get(code)).getTitle()}));
            }
        }
    }
}

/*
 * Checks that an AbstractStateObserver, once registered, receives the property id its notifier
 * passes to notifyStateChanged.
 */
package bratenia.ccma.state;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.JavaFX;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.jupiter.api.Test;

/** An observer, once registered, hears the changes of its notifier's state. */
class AbstractStateObserverTest {
    @Test
    void aRegisteredObserverHearsTheChanges() {
        JavaFX.initialize();
        // An empty anonymous subclass is enough, because notifying needs nothing beyond
        // StateNotifier itself.
        StateNotifier notifier = new StateNotifier() { };
        List<Object> heard = Lists.newArrayList();
        AbstractStateObserver observer = new AbstractStateObserver(notifier) {
            @Override protected boolean handleProperty(Object propertyId) {
                // Each id heard is recorded, and the result of add, always true for a list, is
                // returned.
                return heard.add(propertyId);
            }
        };

        observer.register();
        notifier.notifyStateChanged("color");

        // Exactly one entry shows the change was delivered once and carried its id unchanged.
        assertEquals(List.of("color"), heard);
    }
}

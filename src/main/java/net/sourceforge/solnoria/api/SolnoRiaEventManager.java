package net.sourceforge.solnoria.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event, in the thread that raises it, to the listeners registered at that moment;
 * without listeners an event goes nowhere.
 */
public final class SolnoRiaEventManager {

	/**
	 * Receives the events of the library.
	 */
	public interface ISolnoRiaEventListener {
		void handleEvent(SolnoRiaEvent event);
	}

	private static final SolnoRiaEventManager theManager = new SolnoRiaEventManager();

	/**
	 * Dispatch iterates over a snapshot of this list. A listener added or removed during a
	 * dispatch, even by a handler, counts only from the next event.
	 */
	private final List<ISolnoRiaEventListener> itsListeners = new CopyOnWriteArrayList<ISolnoRiaEventListener>();

	private SolnoRiaEventManager() {
	}

	public static SolnoRiaEventManager getTheManager() {
		return theManager;
	}

	public void addListener(ISolnoRiaEventListener listener) {
		itsListeners.add(listener);
	}

	public void removeListener(ISolnoRiaEventListener listener) {
		itsListeners.remove(listener);
	}

	public void dispatchEvent(SolnoRiaEvent event) {
		for (ISolnoRiaEventListener listener : itsListeners) {
			// An exception thrown by a listener ends the dispatch, so the listeners after it miss
			// this event.
			listener.handleEvent(event);
		}
	}
}

package com.atlassian.event;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in for the Confluence host (not the real product): hands each published event to the listeners that handle its class. */
public class EventManager {
	protected Map<String, EventListener> listeners = new LinkedHashMap<String, EventListener>();

	public void publishEvent(Event event) {
		for (EventListener listener : listeners.values()) {
			for (Class handled : listener.getHandledEventClasses()) {
				if (handled.isInstance(event)) {
					listener.handleEvent(event);
					break;
				}
			}
		}
	}

	public void registerListener(String key, EventListener listener) {
		listeners.put(key, listener);
	}
}

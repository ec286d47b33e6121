package com.atlassian.event;

/* Stand-in for the Confluence host (not the real product): a listener for the events of the given classes. */
public interface EventListener {
	Class[] getHandledEventClasses();

	void handleEvent(Event event);
}

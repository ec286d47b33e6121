package com.atlassian.event;

import java.util.EventObject;

/* Stand-in for the Confluence host (not the real product): an event the host publishes. */
public class Event extends EventObject {
	public Event(Object source) {
		super(source);
	}
}

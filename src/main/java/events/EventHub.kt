package events

/** Handed to the kind-2 handler; nothing is called on it. */
class EventHub

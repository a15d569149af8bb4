package event

/** Asks the map screen to show a prompt; type 1 = a new version is available. */
class PromptEvent(val type: Int)

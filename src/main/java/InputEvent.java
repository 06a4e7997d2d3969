/**
 * The event GameEngine.updateFrame takes; it reads none, so nothing is in it.
 */
public final class InputEvent {
}

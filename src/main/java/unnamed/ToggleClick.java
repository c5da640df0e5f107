/*
 * invoke passes the active flag captured at construction to onToggle and returns its result.
 */
package unnamed;

/** The button's click: hands onToggle the current state. */
public final class ToggleClick implements NullaryAction {
    public final UnaryFunction onToggle;
    public final boolean active;

    public ToggleClick(UnaryFunction onToggle, boolean active) {
        this.onToggle = onToggle;
        this.active = active;
    }

    @Override
    public Object invoke() {
        return onToggle.invoke(active);
    }
}

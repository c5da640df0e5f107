/*
 * Divides as float, so 3 of 4 gives 0.75, not integer 0; a total of 0 gives infinity, or NaN when
 * done is also 0.
 */
package unnamed;

/** The progress bar's fraction, done over total. */
public final class ProgressFraction implements NullaryAction {
    public final int done;
    public final int total;

    public ProgressFraction(int done, int total) {
        this.done = done;
        this.total = total;
    }

    @Override
    public Object invoke() {
        return (float) done / total;
    }
}

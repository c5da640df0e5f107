package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendedRequest {

    public final BoundsSupplier currentBounds;

    public final Continuation continuation;

    public SuspendedRequest(BoundsSupplier boundsSupplier, Continuation suspendContinuation) {
        this.currentBounds = boundsSupplier;
        this.continuation = suspendContinuation;
    }

    @Override
    public final String toString() {
        Continuation suspendContinuation = this.continuation;
        // Builds the text only when the continuation's context has no ContextElement.KEY element;
        // any other context goes to ContinuationErrors.unreachable().
        if (suspendContinuation.getContext().get(ContextElement.KEY) == null) {
            int hash = hashCode();
            MathUtils.checkRadix(16);
            // Hash is rendered in base 16, e.g. 255 becomes "ff".
            String string = Integer.toString(hash, 16);
            string.getClass();
            return "Request@" + string + "(currentBounds()=" + currentBounds.invoke() + ", continuation=" + suspendContinuation + ")";
        }
        ContinuationErrors.unreachable();
        return null;
    }
}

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
        // A continuation whose context has a ContextElement.KEY element (a coroutine name) gets
        // that name in brackets after the hash.
        if (suspendContinuation.getContext().get(ContextElement.KEY) == null) {
            int hash = hashCode();
            MathUtils.checkRadix(16);
            // Hash is rendered in base 16, e.g. 255 becomes "ff".
            String string = Integer.toString(hash, 16);
            string.getClass();
            return "Request@" + string + "(currentBounds()=" + currentBounds.invoke() + ", continuation=" + suspendContinuation + ")";
        }
        return "Request@" + Integer.toString(hashCode(), 16) + "[" + suspendContinuation.getContext().get(ContextElement.KEY).getName()
                + "](currentBounds()=" + currentBounds.invoke() + ", continuation=" + suspendContinuation + ")";
    }
}

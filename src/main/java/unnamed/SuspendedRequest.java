package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineName;

public final class SuspendedRequest {

    public final BoundsSupplier currentBounds;

    public final Continuation continuation;

    public SuspendedRequest(BoundsSupplier currentBounds, Continuation continuation) {
        this.currentBounds = currentBounds;
        this.continuation = continuation;
    }

    @Override
    public final String toString() {
        // Hash is rendered in base 16, e.g. 255 becomes "ff". A continuation whose context has a
        // CoroutineName gets that name in brackets after the hash.
        CoroutineName name = continuation.getContext().get(CoroutineName.Key);
        if (name == null) {
            return "Request@" + Integer.toString(hashCode(), 16) + "(currentBounds()=" + currentBounds.invoke() + ", continuation=" + continuation + ")";
        }
        return "Request@" + Integer.toString(hashCode(), 16) + "[" + name.getName()
                + "](currentBounds()=" + currentBounds.invoke() + ", continuation=" + continuation + ")";
    }
}

/*
 * Pairs one candidate destination with how its deep link matched, so compareWith can rank
 * candidates field by field in a fixed order.
 */
package unnamed;

import android.os.Bundle;

/** A destination matched by a deep link, ordered by how well it matched. */
public final class DestinationMatch {
    public final NavDestination destination;
    public final Bundle arguments;
    public final boolean exact;
    public final int matchingSegments;
    public final boolean actionMatches;

    public DestinationMatch(NavDestination destination, Bundle arguments, boolean exact, int matchingSegments, boolean actionMatches) {
        this.destination = destination;
        this.arguments = arguments;
        this.exact = exact;
        this.matchingSegments = matchingSegments;
        this.actionMatches = actionMatches;
    }

    /**
     * Positive when this match is better: an exact link first, then more matching path segments,
     * then arguments matched, then more of them, then a matching action.
     */
    public int compareWith(DestinationMatch other) {
        if (exact != other.exact) {
            return exact ? 1 : -1;
        }
        if (matchingSegments != other.matchingSegments) {
            return Integer.compare(matchingSegments, other.matchingSegments);
        }
        // A match that produced arguments beats one that did not; past this check both bundles are
        // null or both exist.
        if ((arguments == null) != (other.arguments == null)) {
            return arguments != null ? 1 : -1;
        }
        // Both bundles exist here, so their sizes compare directly: 3 arguments beat 2.
        if (arguments != null && arguments.size() != other.arguments.size()) {
            return Integer.compare(arguments.size(), other.arguments.size());
        }
        // Final tie-break. If two matches are both exact with 2 segments and 2 arguments each, the
        // one whose action matches wins with 1; fully equal matches give 0.
        return Boolean.compare(actionMatches, other.actionMatches);
    }
}

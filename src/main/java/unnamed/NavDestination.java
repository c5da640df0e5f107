/*
 * Describes one navigation destination: its id, route, deep link patterns and two argument tables.
 * match runs each deep link against a request and keeps the best DestinationMatch under
 * compareWith. matchRoute matches a route string against the lazily built routePattern. equals and
 * hashCode combine the id, the route, the deep links and the argument tables, and toString shows
 * the id in hex and any non-blank route.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NavDestination {
    public final String className;
    /**
     * Parent graph node, assigned from outside this class.
     */
    public NavGraphNode navGraph;
    /**
     * Holds DeepLinkPattern entries, scanned in list order by match.
     */
    public final ArrayList deepLinks;
    /**
     * Int-keyed table, compared key by key in equals.
     */
    public final CachedStrings arguments;
    /**
     * Argument definitions keyed by name, passed to every pattern matcher so that typed values can
     * be parsed.
     */
    public final LinkedHashMap argumentValues;
    /**
     * Lazily produces the route's DeepLinkPattern; either the holder or its value may be null, and
     * then matchRoute returns null.
     */
    public LazyValue routePattern;
    public String route;
    /**
     * A new destination starts with id 0, which equals NO_ID.
     */
    public int id;
    public static final int NO_ID = 0;

    public NavDestination(DestinationNavigator navigator) {
        // The class name is taken from the navigator's runtime class, not from this destination.
        this.className = ResultUtils.nameOf(navigator.getClass());
        this.deepLinks = new ArrayList();
        this.arguments = new CachedStrings();
        this.argumentValues = new LinkedHashMap();
    }

    public final Bundle mergeArguments(Bundle bundle) {
        LinkedHashMap linkedHashMap = this.argumentValues;
        // Returns null only when there is no caller bundle and no argument values to merge.
        if (bundle == null && linkedHashMap.isEmpty()) {
            return null;
        }
        Bundle bundle2 = new Bundle();
        Iterator it = linkedHashMap.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String str = (String) entry.getKey();
            entry.getValue().getClass();
            ContinuationErrors.unreachable();
            return null;
        }
        if (bundle == null) {
            return bundle2;
        }
        // Builds a new Bundle holding a copy of the caller's entries, so the caller's bundle is
        // not written to.
        bundle2.putAll(bundle);
        Iterator it2 = linkedHashMap.entrySet().iterator();
        if (it2.hasNext()) {
            Map.Entry entry2 = (Map.Entry) it2.next();
            String str2 = (String) entry2.getKey();
            entry2.getValue().getClass();
            ContinuationErrors.unreachable();
            return null;
        }
        return bundle2;
    }

    public DestinationMatch match(DeepLinkRequest request) {
        ArrayList arrayList = this.deepLinks;
        // A destination with no deep links never matches a request.
        if (arrayList.isEmpty()) {
            return null;
        }
        Iterator it = arrayList.iterator();
        DestinationMatch best = null;
        while (it.hasNext()) {
            DeepLinkPattern deepLink = (DeepLinkPattern) it.next();
            Uri uri = request.uri;
            LinkedHashMap linkedHashMap = this.argumentValues;
            // Arguments can only be matched when the request carries a uri.
            Bundle matchedArgs = uri != null ? deepLink.matchArguments(uri, linkedHashMap) : null;
            int segments = deepLink.matchingSegments(uri);
            String str = request.action;
            boolean actionMatches = str != null && str.equals(null);
            // With no argument match, a link is kept only if its action matched and the path and
            // query arguments taken from the uri leave no required argument missing. Even then the
            // candidate is built with null arguments.
            if (matchedArgs == null) {
                if (!actionMatches) {
                    continue;
                }
                Bundle bundle = new Bundle();
                if (uri != null) {
                    Pattern pattern = (Pattern) deepLink.pathRegex.getValue();
                    Matcher matcher = pattern != null ? pattern.matcher(uri.toString()) : null;
                    if (matcher != null && matcher.matches()) {
                        deepLink.fillPathArgs(matcher, bundle, linkedHashMap);
                        if (((Boolean) deepLink.queryEnabled.getValue()).booleanValue()) {
                            deepLink.fillQueryArgs(uri, bundle, linkedHashMap);
                        }
                    }
                }
                // Any name returned by missingArguments rejects this link and moves on to the
                // next.
                if (!ArgumentChecks.missingArguments(linkedHashMap, new BundleContainsCheck(bundle, 1)).isEmpty()) {
                    continue;
                }
            }
            DestinationMatch candidate = new DestinationMatch(this, matchedArgs, deepLink.exact, segments, actionMatches);
            // Only a strictly better candidate replaces the current best, so on a tie the earlier
            // deep link wins.
            if (best == null || candidate.compareWith(best) > 0) {
                best = candidate;
            }
        }
        return best;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof NavDestination)) {
            return false;
        }
        NavDestination other = (NavDestination) obj;
        CachedStrings otherArguments = other.arguments;
        LinkedHashMap otherValues = other.argumentValues;
        ArrayList otherLinks = other.deepLinks;
        boolean linksEqual = EqualityUtils.areEqual(this.deepLinks, otherLinks);
        CachedStrings cachedStrings = this.arguments;
        boolean argumentsEqual = false;
        // Argument tables are equal only if they have the same size and every key maps to equal
        // values in both.
        if (cachedStrings.size() == otherArguments.size()) {
            argumentsEqual = true;
            Iterator it = SequenceUtils.asIterable(new SparseKeys(cachedStrings)).iterator();
            while (it.hasNext()) {
                int key = ((Number) it.next()).intValue();
                if (!EqualityUtils.areEqual(cachedStrings.get(key), otherArguments.get(key))) {
                    argumentsEqual = false;
                    break;
                }
            }
        }
        LinkedHashMap linkedHashMap = this.argumentValues;
        boolean valuesEqual = false;
        if (linkedHashMap.size() == otherValues.size()) {
            valuesEqual = true;
            Iterator it2 = linkedHashMap.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                // containsKey separates a missing key from a key mapped to null, which get alone
                // would confuse.
                if (!otherValues.containsKey(entry.getKey()) || !EqualityUtils.areEqual(otherValues.get(entry.getKey()), entry.getValue())) {
                    valuesEqual = false;
                    break;
                }
            }
        }
        // All five parts must match: id, route, deep links, arguments and argument values.
        return this.id == other.id && EqualityUtils.areEqual(this.route, other.route) && linksEqual && argumentsEqual && valuesEqual;
    }

    public final DestinationMatch matchRoute(String str) {
        // A null route throws NullPointerException.
        str.getClass();
        LazyValue lazyValue = this.routePattern;
        if (lazyValue != null) {
            DeepLinkPattern deepLink = (DeepLinkPattern) lazyValue.getValue();
            if (deepLink != null) {
                // The route is placed under a fixed app-scheme URI prefix so that the route
                // pattern can match it as a uri.
                Uri uri = Uri.parse("android-app://androidx.navigation/" + str);
                Bundle matchedArgs = deepLink.matchArguments(uri, this.argumentValues);
                if (matchedArgs != null) {
                    // Route matches never count as action matches.
                    return new DestinationMatch(this, matchedArgs, deepLink.exact, deepLink.matchingSegments(uri), false);
                }
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Starts from id times 31 and adds the route's hash. For example, id 1 with a null route
        // gives 31, and one deep link whose pattern hashes to p then gives (p + 961) * 961.
        int hash = this.id * 31;
        String str = this.route;
        hash = hash + (str != null ? str.hashCode() : 0);
        Iterator it = this.deepLinks.iterator();
        while (it.hasNext()) {
            DeepLinkPattern deepLink = (DeepLinkPattern) it.next();
            hash = (deepLink.uriPattern.hashCode() + hash * 31) * 961;
        }
        CachedStrings cachedStrings = this.arguments;
        if (cachedStrings.size() > 0) {
            cachedStrings.valueAt(0).getClass();
            ContinuationErrors.unreachable();
            return 0;
        }
        // Argument values are folded in LinkedHashMap insertion order, with a null value adding 0.
        for (String str2 : (Set<String>) this.argumentValues.keySet()) {
            int partial = (str2.hashCode() + hash * 31) * 31;
            Object obj = this.argumentValues.get(str2);
            hash = (obj != null ? obj.hashCode() : 0) + partial;
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append("(0x");
        sb.append(Integer.toHexString(this.id));
        sb.append(")");
        String str = this.route;
        // A null or blank route is left out. For example, id 255 with route "home" gives
        // "Name(0xff) route=home".
        if (str != null && !StringChecks.isBlank(str)) {
            sb.append(" route=");
            sb.append(this.route);
        }
        return sb.toString();
    }
}

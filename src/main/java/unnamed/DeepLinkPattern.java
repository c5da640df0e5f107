/*
 * Turns a deep-link pattern into three things in the constructor: a path regex, a list of
 * path-argument names, and a map from query parameter to argument name. matchArguments runs the
 * regex over the whole URI text and fills a bundle from the captured path groups. When the pattern
 * has a query placeholder, it also fills the bundle from the URI's query, then rejects the bundle
 * if a required argument is absent. exact and matchingSegments feed the ranking in
 * DestinationMatch. The regex and the query flag are built once, on first read, through LazyValue.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A deep-link URI pattern whose {name} placeholders stand for arguments: in the path, or as the
 * value of a query parameter. A ".*" in the pattern matches anything and makes the link inexact.
 */
public final class DeepLinkPattern {
    /**
     * Reluctant, so in "{a}/{b}" each placeholder stops at its own closing brace; group 1 is the
     * argument name.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(.+?)\\}");

    public final String uriPattern;
    public final boolean exact;
    public final LazyValue pathRegex;
    public final LazyValue queryEnabled;
    private final List<String> pathArguments = new ArrayList<>();
    private final Map<String, String> queryArguments = new LinkedHashMap<>();

    public DeepLinkPattern(String uriPattern) {
        this.uriPattern = uriPattern;
        // A pattern with any ".*" wildcard is inexact, which ranks it below exact ones in
        // DestinationMatch.compareWith.
        this.exact = !uriPattern.contains(".*");
        int query = uriPattern.indexOf('?');
        String path = query < 0 ? uriPattern : uriPattern.substring(0, query);
        StringBuilder regex = new StringBuilder("^");
        Matcher matcher = PLACEHOLDER.matcher(path);
        int last = 0;
        while (matcher.find()) {
            regex.append(literal(path.substring(last, matcher.start()))).append("([^/]+?)");
            pathArguments.add(matcher.group(1));
            last = matcher.end();
        }
        // The tail accepts end of input, a query or a fragment after the path. Its groups come
        // after every placeholder group, so groups 1 to n still line up with pathArguments.
        regex.append(literal(path.substring(last))).append("($|(\\?(.)*)|(#(.)*))");
        if (query >= 0) {
            for (String parameter : uriPattern.substring(query + 1).split("&")) {
                int equals = parameter.indexOf('=');
                Matcher argument = PLACEHOLDER.matcher(parameter);
                // Only a parameter with a non-empty name and a placeholder counts: "id={itemId}"
                // maps id to itemId, while "=x" or "mode=list" is skipped. A repeated name keeps
                // its last mapping.
                if (equals > 0 && argument.find()) {
                    queryArguments.put(parameter.substring(0, equals), argument.group(1));
                }
            }
        }
        this.pathRegex = new LazyValue(() -> Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE));
        this.queryEnabled = new LazyValue(() -> !queryArguments.isEmpty());
    }

    private static String literal(String text) {
        // Quotes the text so URI characters match literally, then lifts each ".*" out of the
        // quoting so it stays a wildcard: "a.*b" becomes "\Qa\E.*\Qb\E". Empty text adds nothing.
        return text.isEmpty() ? "" : Pattern.quote(text).replace(".*", "\\E.*\\Q");
    }

    /** The arguments the URI carries, or null when it does not match or misses a required one. */
    public Bundle matchArguments(Uri uri, Map<String, Object> arguments) {
        // The regex sees query and fragment too, which is why its tail accepts them; letters match
        // regardless of case.
        Matcher matcher = ((Pattern) pathRegex.getValue()).matcher(uri.toString());
        if (!matcher.matches()) {
            return null;
        }
        Bundle bundle = new Bundle();
        fillPathArgs(matcher, bundle, arguments);
        if ((Boolean) queryEnabled.getValue()) {
            fillQueryArgs(uri, bundle, arguments);
        }
        // The bundle comes back only when ArgumentChecks reports nothing missing from it;
        // otherwise the URI is rejected even though its path matched.
        return ArgumentChecks.missingArguments(arguments, new BundleContainsCheck(bundle, 1)).isEmpty() ? bundle : null;
    }

    public void fillPathArgs(Matcher matcher, Bundle bundle, Map<String, Object> arguments) {
        for (int i = 0; i < pathArguments.size(); i++) {
            // Group i + 1 holds the i-th placeholder's text, still percent-encoded, so it is
            // decoded before storing; every path argument is stored as a string.
            bundle.putString(pathArguments.get(i), Uri.decode(matcher.group(i + 1)));
        }
    }

    public void fillQueryArgs(Uri uri, Bundle bundle, Map<String, Object> arguments) {
        for (Map.Entry<String, String> entry : queryArguments.entrySet()) {
            String value = uri.getQueryParameter(entry.getKey());
            // getQueryParameter gives null for an absent parameter and a decoded value otherwise,
            // so an absent one is left for the missing-argument check to judge.
            if (value != null) {
                bundle.putString(entry.getValue(), value);
            }
        }
    }

    /** How many leading path segments the URI shares with the pattern; 0 without a URI. */
    public int matchingSegments(Uri uri) {
        if (uri == null) {
            return 0;
        }
        List<String> requested = uri.getPathSegments();
        List<String> pattern = Uri.parse(uriPattern).getPathSegments();
        int count = 0;
        // Segments compare with String.equals, so case matters here and a "{id}" segment only
        // equals its literal text: "/a/b/c" against "/a/b/{id}" gives 2.
        while (count < requested.size() && count < pattern.size() && requested.get(count).equals(pattern.get(count))) {
            count++;
        }
        return count;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode both rest on the pattern text alone, so patterns can key hash
        // maps.
        return other instanceof DeepLinkPattern && uriPattern.equals(((DeepLinkPattern) other).uriPattern);
    }

    @Override
    public int hashCode() {
        return uriPattern.hashCode();
    }
}

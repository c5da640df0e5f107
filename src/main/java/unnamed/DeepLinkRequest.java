/*
 * Holds the URI and action of one deep-link request, both final.
 */
package unnamed;

import android.net.Uri;

public final class DeepLinkRequest {
    public final Uri uri;
    public final String action;

    public DeepLinkRequest(Uri uri, String action) {
        this.uri = uri;
        this.action = action;
    }
}

// Stand-in for the minified HTTP client library's entry point (not identifiable, not served).
package d.c.a.a.a;

import d.f.a.w.i.b_2;

public class a_2 {
    // A new POST request to url.
    public static b_2 z0(String url) {
        return new b_2(url);
    }
}

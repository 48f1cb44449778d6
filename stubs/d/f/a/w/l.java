// Stand-in for the minified HTTP client library's response (not identifiable, not served).
package d.f.a.w;

public class l {
    // The reply body, decoded as UTF-8.
    public final String a;

    public l(String body) {
        this.a = body;
    }
}

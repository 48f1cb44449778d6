// Stand-in for the minified HTTP client library's response listener (not identifiable, not served).
package d.f.a.w;

public abstract class j<T> {
    // Called on the main looper with the reply of a successful request.
    public abstract void e(l response);
}

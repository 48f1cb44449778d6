/*
 * Checks ParsedUrl and its UrlBuilder. It covers how a URL is written back as text, which port is
 * filled in, how path segments are decoded, and how percentDecode handles index ranges, malformed
 * escapes, plus signs and non-ASCII text.
 */
package app.net.url;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ParsedUrlTest {

    /**
     * Sets the builder's fields directly and clears pathSegments first, so only the given segments
     * are kept.
     */
    private static ParsedUrl.UrlBuilder builder(String scheme, String host, int port, String... segments) {
        ParsedUrl.UrlBuilder builder = new ParsedUrl.UrlBuilder();
        builder.scheme = scheme;
        builder.host = host;
        builder.port = port;
        builder.pathSegments.clear();
        builder.pathSegments.addAll(Arrays.asList(segments));
        return builder;
    }

    @Test
    public void buildsUrlTextAndDecodesPathSegments() {
        ParsedUrl url = new ParsedUrl(builder("https", "example.com", -1, "live", "a%20b"));
        assertEquals("https://example.com/live/a%20b", url.toString());
        // With port -1, https is filled in as 443 while the text still leaves the port out. The
        // segment a%20b stays encoded in toString but is decoded to "a b" in pathSegments.
        assertEquals(443, url.port);
        assertEquals(Arrays.asList("live", "a b"), url.pathSegments);
    }

    @Test
    public void leavesDefaultPortsOutAndBracketsIpv6Hosts() {
        assertEquals("http://example.com/", builder("http", "example.com", 80, "").toString());
        assertEquals("http://example.com:8080/", builder("http", "example.com", 8080, "").toString());
        // An IPv6 host gains square brackets, and a non-default port follows the closing bracket.
        assertEquals("https://[::1]:8443/x", builder("https", "::1", 8443, "x").toString());
        // ftp gets no default port here, so -1 stays -1.
        assertEquals(-1, new ParsedUrl(builder("ftp", "example.com", -1, "")).port);
    }

    @Test
    public void percentDecodes() {
        assertEquals("plain", ParsedUrl.percentDecode("plain", 0, 5, false));
        // Only indexes 1 to 8 are decoded, so the leading x is dropped. The lowercase %2f decodes
        // just like %41.
        assertEquals("A/b", ParsedUrl.percentDecode("x%41%2fb", 1, 8, false));
        // Escapes that are not two hex digits, including one cut off at the end, are copied
        // unchanged.
        assertEquals("%zz%4", ParsedUrl.percentDecode("%zz%4", 0, 5, false));
        // The last argument turns a plus into a space. Without it the plus is kept.
        assertEquals("a b c", ParsedUrl.percentDecode("a+b%20c", 0, 7, true));
        assertEquals("a+b c", ParsedUrl.percentDecode("a+b%20c", 0, 7, false));
        assertEquals("é €😀", ParsedUrl.percentDecode("é%20€😀", 0, 6, false));
        // A lone high surrogate comes out as a question mark, and the rest of the range still
        // decodes.
        assertEquals("A?b", ParsedUrl.percentDecode("%41\uD800b", 0, 5, false));
    }
}

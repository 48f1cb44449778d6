/*
 * Builds an immutable view of a URL from a mutable UrlBuilder. The constructor copies the scheme
 * and uses the scheme's default port when none was given. It percent-decodes the path segments and
 * keeps the builder's rendered string as url. That string alone drives equals, hashCode and
 * toString. percentDecode returns a plain substring when there is nothing to decode. Otherwise it
 * writes the text into an Okio Buffer as UTF-8 bytes, turning each %XX escape into a raw byte, and
 * reads the buffer back as UTF-8.
 */
package app.net.url;

import okio.Buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ParsedUrl {
      public final String scheme;
      /**
       * Explicit port or the scheme default; it stays -1 for an unknown scheme with no explicit
       * port.
       */
      public final int port;
       public final List<String> pathSegments;
      public final String url;


    public ParsedUrl(UrlBuilder builder) {
        
        this.scheme = builder.scheme;
        this.port = builder.port != -1
                ? builder.port
                : defaultPort(builder.scheme);

        // Segments are decoded with plusIsSpace false, so a '+' in a path stays literal.
        this.pathSegments = percentDecodeList(builder.pathSegments, false);
        // The string is captured now, so later edits to the builder do not change url.
        this.url = builder.toString();
    }



  public final List<String> percentDecodeList(List<String> strings, boolean plusIsSpace) {
    List<String> result = new ArrayList<>(strings.size());
    for (String s : strings) {
      // Null entries stay null, and the returned list is read-only.
      result.add(s != null ? percentDecode(s, 0, s.length(), plusIsSpace) : null);
    }
    return Collections.unmodifiableList(result);
  }
  /** Decodes a component of {@code encoded} from {@code pos} inclusive to {@code limit} exclusive. */
  public static String percentDecode(
      String encoded, int pos, int limit, boolean plusIsSpace) {
      // This scan looks for the first '%' (or '+' when plusIsSpace is set); if neither appears,
      // the substring is returned unchanged.
      for (int i = pos; i < limit; i++) {
      char c = encoded.charAt(i);
      if (c == '%' || (c == '+' && plusIsSpace)) {
        Buffer out = new Buffer();
        // The prefix before the first special character is copied as-is.
        out.writeUtf8(encoded, pos, i);
        while (i < limit) {
          int codePoint = encoded.codePointAt(i);
          // An escape needs two characters after '%' within limit; e.g. "a%20b" writes byte 0x20,
          // skips both hex digits and yields "a b".
          if (codePoint == '%' && i + 2 < limit) {
            int d1 = hexDigitToInt(encoded.charAt(i + 1));
            int d2 = hexDigitToInt(encoded.charAt(i + 2));
            if (d1 != -1 && d2 != -1) {
              out.writeByte((d1 << 4) + d2);
              i += 2;
            } else {
              // Not a valid escape: keep the '%' itself.
              out.writeByte(codePoint);
            }
          } else if (codePoint == '+' && plusIsSpace) {
            // Byte 32 is the ASCII space.
            out.writeByte(32);
          } else {
            // Other code points are written as their UTF-8 bytes so the buffer holds one uniform
            // byte stream; e.g. 'é' (U+00E9) becomes 0xC3 0xA9.
            if (codePoint < 0x80) {
                out.writeByte(codePoint);
            } else if (codePoint < 0x800) { // 110xxxxx 10xxxxxx
                out.writeByte(codePoint >> 6 | 0b11000000); // 110xxxxx
                out.writeByte(codePoint & 0b111111 | 0b10000000); // 10xxxxxx
            } else if (codePoint < 0x10000) {
              // codePointAt already joins valid surrogate pairs, so only an unpaired surrogate
              // gets here; it becomes '?', and continue skips the shared advance below.
              if (codePoint >= 0xd800 && codePoint <= 0xdfff) {
                // Unicode low surrogate or high surrogate without a matching pair.
                out.writeByte('?');
                i += Character.charCount(codePoint);
                continue;
              }
              // 1110xxxx 10xxxxxx 10xxxxxx
              out.writeByte(codePoint >> 12 | 0b11100000); // 1110xxxx
                // For example, U+20AC yields 0xE2 0x82 0xAC.
                out.writeByte((codePoint >> 6 & 0x3f) | 0x80);
              out.writeByte(codePoint & 0b111111 | 0b10000000); // 10xxxxxx
            } else if (codePoint <= 0x10ffff) {
              // 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
              out.writeByte(codePoint >> 18 | 0b11110000); // 11110xxx
                out.writeByte((codePoint >> 12 & 0x3f) | 0x80);
              out.writeByte(codePoint >> 6 & 0b111111 | 0b10000000); // 10xxxxxx
              out.writeByte(codePoint & 0b111111 | 0b10000000); // 10xxxxxx
            } else {
              throw new IllegalArgumentException(
                  "Unexpected code point: " + Integer.toHexString(codePoint));
            }
          }
          i += Character.charCount(codePoint);
        }
        // Decoding the bytes together means an escaped multi-byte sequence such as %C3%A9 comes
        // back as one character.
        return out.readUtf8();
      }
    }

    return encoded.substring(pos, limit);
  }

 


  /**
   * Maps one hex digit of either case to 0–15 (e.g. 'B' to 11), or returns -1 for anything else.
   */
  public static int hexDigitToInt(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return 10 + c - 'a';
    if (c >= 'A' && c <= 'F') return 10 + c - 'A';
    return -1;
  }




    /**
     * Matching is case-sensitive: only exact "http" and "https" get a port, anything else gives
     * -1, and a null scheme throws NullPointerException.
     */
    public static int defaultPort(String scheme) {
        if (scheme.equals("http")) {
            return 80;
        } else if (scheme.equals("https")) {
            return 443;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on the rendered url string.
        return o instanceof ParsedUrl && ((ParsedUrl) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
    
   

    @Override
    public String toString() {
        return url;
    }
    public static final class UrlBuilder {
        public String scheme;

        public String host;

        /**
         * Explicitly-specified port number, or -1 if no explicit port was specified.
         */
        public int port = -1;

        /**
         * toString appends these segments verbatim; nothing here encodes them.
         */
        public final List<String> pathSegments = new ArrayList<>();

        public UrlBuilder() {
            pathSegments.add("");
        }

        @Override
        public String toString() {
            final StringBuilder result = new StringBuilder();
            result.append(scheme);
            result.append("://");
            // A colon in the host is taken to mean IPv6, which needs brackets.
            if (host.indexOf(':') != -1) {
                // Host is an IPv6 address.
                result.append('[').append(host).append(']');
            } else {
                result.append(host);
            }

            // The port is shown only when it differs from the default: https with 443 shows none,
            // https with 8443 adds ":8443", and an unknown scheme with no port compares -1 to -1
            // and shows none.
            int effectivePort = port != -1 ? port : defaultPort(scheme);
            if (effectivePort != defaultPort(scheme)) {
                result.append(':').append(effectivePort);
            }


            final List<String> encodedPathSegments = this.pathSegments;
            final int size = encodedPathSegments.size();
            for (int i = 0; i < size; i++) {
                result.append('/').append(encodedPathSegments.get(i));
            }
            return result.toString();
        }

    }
}

package tls2;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Base64: mode 1 encodes what is written, any other mode decodes it; finish leaves the result in
 * output. Encoded lines are at most maxSize characters long.
 */
public class DataEncoder extends Base {
    public int mode;
    public int maxSize = 76;
    public byte[] output = new byte[0];
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    public DataEncoder(Object listener, Object config) {
    }

    public void write(byte[] data, int offset, int length) {
        input.write(data, offset, length);
    }

    /** Ends the data; the flags are accepted as given. */
    public void finish(int flags) {
        try {
            // The line length is rounded down to a multiple of 4: 78 becomes 76. Below 4 there are
            // no line breaks. The decoder skips non-Base64 characters such as CRLF.
            output = mode == 1 ? Base64.getMimeEncoder(maxSize / 4 * 4, new byte[] {'\r', '\n'}).encode(input.toByteArray())
                    : Base64.getMimeDecoder().decode(input.toByteArray());
        } catch (IllegalArgumentException e) {
            throw new CryptoException(101, CryptoException.describeCause(e));
        }
        // Cleared only after success, so a failed decode leaves the input in place.
        input.reset();
    }
}

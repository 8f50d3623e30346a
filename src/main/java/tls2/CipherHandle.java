package tls2;

import java.security.MessageDigest;

/**
 * A digest that a codec runs its input through.
 */
public class CipherHandle {
    public final MessageDigest digest;

    public CipherHandle(MessageDigest digest) {
        this.digest = digest;
    }
}

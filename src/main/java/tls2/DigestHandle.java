package tls2;

import java.security.MessageDigest;

/**
 * A digest that a codec runs its input through.
 */
public class DigestHandle {
    public final MessageDigest digest;

    public DigestHandle(MessageDigest digest) {
        // Kept as given, so every holder of the same MessageDigest shares and changes one state.
        this.digest = digest;
    }
}

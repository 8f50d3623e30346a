package tls2;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random bytes from a java.security SecureRandom algorithm.
 */
public class RandomSource extends RandomEngine {
    /**
     * Shared by randomBytes, whatever algorithm an instance chose.
     */
    private static final SecureRandom DEFAULT = new SecureRandom();
    private final SecureRandom random;

    public RandomSource(String algorithm) throws EngineException {
        try {
            random = SecureRandom.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Only the message is kept; the exception is not chained as a cause.
            throw new EngineException(e.getMessage());
        }
    }

    @Override
    public void nextBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }

    /**
     * A count of zero gives an empty array; a negative count throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        DEFAULT.nextBytes(bytes);
        return bytes;
    }
}

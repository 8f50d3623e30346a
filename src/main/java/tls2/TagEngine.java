package tls2;

/**
 * An authenticated cipher state: it processes the data it has been given and makes or checks a tag.
 */
public interface TagEngine extends AeadCipherState {
    byte[] processBytes(byte[] input, int offset, int length);

    void reset();

    /**
     * Takes additional authenticated data, which the tag covers but which is not encrypted.
     */
    void updateAad(byte[] input, int offset, int length, byte[] output, int outputOffset);
}

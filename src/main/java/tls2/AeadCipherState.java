package tls2;

/**
 * A cipher state with an authentication tag.
 */
public interface AeadCipherState {
    byte[] getTag();

    void setTag(byte[] tag);
}

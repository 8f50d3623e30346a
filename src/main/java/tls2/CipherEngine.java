package tls2;

/**
 * A keyed engine that takes data in pieces and gives one result at the end.
 */
public abstract class CipherEngine {
    public byte[] key;
    /**
     * The shown engines store their last doFinal result here.
     */
    public byte[] digest;
    public int digestBits;

    public abstract void setKey(byte[] key);

    public abstract void update(byte[] data, int offset, int size);

    public abstract byte[] doFinal();

    public abstract void reset();
}

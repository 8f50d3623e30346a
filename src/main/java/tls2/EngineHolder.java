package tls2;

/**
 * Holds a codec's engine and its state: the curve (mode), the strict and final flags, the checksum
 * flag and the key applied to it.
 */
public class EngineHolder {
    public final Object codec;
    private int mode;
    private boolean strict, finalFlag, checksum;
    private KeyInfo key;

    public EngineHolder(Object codec) {
        this.codec = codec;
    }

    public void reset() {
        // Only the key is dropped; mode and the flags keep their values.
        key = null;
    }

    public void prepare() {
        // Only an EcSignatureEngine takes a key. Any other codec, a missing key, or a key without
        // bytes makes this do nothing.
        if (key != null && key.bytes != null && codec instanceof EcSignatureEngine) {
            ((EcSignatureEngine) codec).loadKey(key.bytes);
        }
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setFinal(boolean finalFlag) {
        this.finalFlag = finalFlag;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** A key has been applied and not finished yet. */
    public boolean isPending() {
        return key != null && !finalFlag;
    }

    public boolean isChecksum() {
        return checksum;
    }

    public void setChecksum(boolean checksum) {
        this.checksum = checksum;
    }

    public void apply(KeyInfo key) throws KeyLookupException {
        // In strict mode a key without bytes is refused, and the key applied before stays in
        // place.
        if (strict && (key.bytes == null || key.bytes.length == 0)) {
            throw new KeyLookupException("No key to apply");
        }
        this.key = key;
    }

    /** The key applied, or an empty one; with required set, no key throws. */
    public KeyInfo finish(boolean required) throws KeyLookupException {
        if (required && key == null) {
            throw new KeyLookupException("No key has been applied");
        }
        // Without required, a missing key gives a new empty KeyInfo, never null.
        return key != null ? key : new KeyInfo();
    }

    public boolean verify(byte[] data, byte[] signatureBytes) throws KeyLookupException {
        prepare();
        // The codec must be an EcSignatureEngine or the cast throws; the applied key is loaded
        // first.
        return ((EcSignatureEngine) codec).verify(data, signatureBytes);
    }
}

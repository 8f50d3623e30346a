package tls2;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * An elliptic-curve signature engine (java.security): it holds the loaded public key in buffer and
 * verifies signatures with it.
 */
public class EcSignatureEngine {
    public static final byte[] SPACE_TEXT = {' '};

    private final Signature signature;
    public final ByteCollector buffer = new ByteCollector();
    public byte[] rawData;

    public EcSignatureEngine(Signature signature) {
        this.signature = signature;
    }

    /** Loads an X.509-encoded public key. */
    public void loadKey(byte[] keyBytes) {
        // Size goes back to 0 before the write, so only this key's bytes are meant to be held.
        buffer.size = 0;
        buffer.write(keyBytes, 0, keyBytes.length);
    }

    /** Whether signatureBytes is a valid signature of data under the loaded key. */
    public boolean verify(byte[] data, byte[] signatureBytes) throws KeyLookupException {
        try {
            // The key is parsed again on every call, so a key loaded since the last call is used.
            // Bad key or signature encodings come back as KeyLookupException.
            signature.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(buffer.toByteArray())));
            signature.update(data);
            return signature.verify(signatureBytes);
        } catch (java.security.GeneralSecurityException e) {
            throw new KeyLookupException(CryptoException.describeCause(e));
        }
    }
}

package tls2;

/**
 * Turns parsed ASN.1 into key data.
 */
public final class KeyCodec {
    public static KeyInfo toEcKeyData(Asn1Node node) throws KeyLookupException {
        if (node.der == null) {
            throw new KeyLookupException("The node holds no key");
        }
        KeyInfo key = new KeyInfo();
        // The DER bytes are kept as they are, and type stays 0.
        key.bytes = node.der;
        return key;
    }
}

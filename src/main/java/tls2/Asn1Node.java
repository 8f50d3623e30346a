package tls2;

/**
 * A parsed ASN.1 element holding an elliptic-curve key: its DER bytes.
 */
public class Asn1Node {
    /**
     * Public and mutable; null until something sets it.
     */
    public byte[] der;
}

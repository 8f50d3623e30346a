package tls2;

/**
 * A subject public key info element (a SEQUENCE, kept as its content).
 */
public class PublicKeyInfo extends AlgorithmParams {
    public PublicKeyInfo() {
        // 0x30 is the DER SEQUENCE tag, which this element is written under.
        tag = 0x30;
    }
}

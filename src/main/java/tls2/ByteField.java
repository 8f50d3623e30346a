package tls2;

/**
 * An OCTET STRING element; its tag may be set to a context tag.
 */
public class ByteField extends AlgorithmParams {
    public ByteField() {
        // Universal tag 4 is DER's OCTET STRING.
        tag = 4;
    }
}

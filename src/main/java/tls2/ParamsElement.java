package tls2;

/**
 * An element of a DER set, of whatever tag it has.
 */
public class ParamsElement extends AlgorithmParams {
    public void encodeTo(DerWriter writer) {
        encode(writer);
    }

    @Override
    public int decode(byte[] data, int offset) {
        // The tag is read from the data, so an element of any tag is accepted.
        tag = data[offset] & 0xFF;
        return parse(data, offset);
    }
}

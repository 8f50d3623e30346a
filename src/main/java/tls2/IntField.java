package tls2;

/**
 * An INTEGER element.
 */
public class IntField extends AlgorithmParams {
    public IntField() {
        // 2 is the DER tag of INTEGER.
        tag = 2;
    }
}

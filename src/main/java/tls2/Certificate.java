package tls2;

/**
 * A certificate reference: its kind, subject, store and issuer.
 */
public class Certificate {
    public final int kind;
    public final String subject;
    public final String store;
    public final String issuer;

    /**
     * Stores the four values as given. Nulls are kept and nothing is checked.
     */
    public Certificate(int kind, String subject, String store, String issuer) {
        this.kind = kind;
        this.subject = subject;
        this.store = store;
        this.issuer = issuer;
    }
}

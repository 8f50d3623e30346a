package tls2;

/**
 * The protocol version that secure connections use.
 */
public final class ProtocolWriter {
    /**
     * A standard protocol name, in the form SSLContext.getInstance accepts as a version.
     */
    public static final String versionString = "TLSv1.2";
}

package tls2;

/**
 * A message authentication code engine.
 */
public abstract class MacEngine extends CipherEngine {
}

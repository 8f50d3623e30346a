/*
 * HMAC engine with a fixed, decoded digest name and an empty starting key.
 */
package tls2;

public class DefaultHmac extends AbstractHmac {

  public DefaultHmac() {
    super(BlockCipherOps.decodeString("", 0, 6, 102), null);
  }
}

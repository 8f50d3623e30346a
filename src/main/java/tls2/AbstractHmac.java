package tls2;

/*
* Implements the HMAC algorithm using an internally configured digest.
*/
public abstract class AbstractHmac extends CipherEngine {

  public boolean started = false;
  public DigestEngine innerDigest = null, outerDigest = null; //created using newDigest(algorithm)
  public byte[] ipad, opad, buffer = null;
  public int bufferOffset = 0, blockSize = 64;
  public String algorithm;

  @Override
  ///finish the MAC and return the result as a byte array.
  public byte[] doFinal() {

    // An empty message still runs the inner pad.
    if (!started) {
      update(null, 0, 0);
    }

    // Complete inner digest with buffer.
    innerDigest.update(buffer, 0, bufferOffset);
    bufferOffset = 0;
    byte []hash = CipherFactory.digestBytes(innerDigest);

    //compute the digest with the outer pad
    outerDigest.reset();
    outerDigest.transform(opad, 0, blockSize, opad, 0);
    outerDigest.update(hash, 0, hash.length);
    System.arraycopy(CipherFactory.digestBytes(outerDigest), 0, digest, 0, digestBits / 8);
    // The next message starts again from the inner pad.
    started = false;
    return digest;
  }

  @Override
  public void reset() {
    started = false;
    bufferOffset = 0;
    innerDigest.reset();
    outerDigest.reset();
  }

  /**
   * Create an HMAC engine for the given algorithm.
   *
   * @param algorithm The digest algorithm name.
   * @param key The initial key used to authenticate the data, or null for an empty key.
   */
  public AbstractHmac(String algorithm, byte []key) {
    super();

    try {
      if (StringUtil.matches(algorithm, LocalizedText.unscramble(111, 4, 8))
          || algorithm.equalsIgnoreCase(LocalizedText.unscramble(115, 6, 88))
          || algorithm.equalsIgnoreCase(LocalizedText.unscramble(121, 6, 15))) {
        blockSize = 64;
      }
      else if (algorithm.equalsIgnoreCase(LocalizedText.unscramble(127, 6, 114))
          || algorithm.equalsIgnoreCase(LocalizedText.unscramble(133, 6, 114))) {
        blockSize = 128;
      }
      else if ( algorithm.equalsIgnoreCase(LocalizedText.unscramble(139, 3, 94))
          || algorithm.equalsIgnoreCase(LocalizedText.unscramble(142, 9, 116))) {
        blockSize = 64;
      }
      else {
        throw new EngineException(LocalizedText.unscramble(151, 21, 36)
            + algorithm + LocalizedText.unscramble(172, 18, 82));
      }

      ipad = new byte[blockSize];
      opad = new byte[blockSize];

      this.algorithm = algorithm;
      this.innerDigest = newDigest(this.algorithm);

      this.outerDigest = newDigest(this.algorithm);
      this.started = false;
      this.digestBits = CipherFactory.digestBits(this.outerDigest);
      this.digest = new byte[digestBits / 8];

      setKey(key);
    }
    catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Create a new instance of the digest algorithm to be used internally.
   *
   * @param algorithm - The digest algorithm name.
   * @return A new instance of the digest.
   */
  public DigestEngine newDigest(String algorithm) {
    return CipherFactory.createDigest(algorithm);
  }

  @Override
  public void setKey(byte[] key) {
    try {
      if (started) {
        throw new EngineException(LocalizedText.unscramble(190, 38, 16));
      }
      if (key == null) {
        this.key = new byte[]{};
      }
      else if (key.length > blockSize) {
        this.key = innerDigest.digest(key);
      }
      else {
        this.key = key.clone();
      }

      for (int i = 0; i < blockSize; i ++) {
        ipad[i] = opad[i] = 0x00;
      }
      System.arraycopy(this.key, 0, ipad, 0, this.key.length);
      System.arraycopy(this.key, 0, opad, 0, this.key.length);
      for (int i = 0; i < blockSize; i ++) {
        ipad[i] ^= (byte)0x36;
        opad[i] ^= (byte)0x5c;
      }
    }
    catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Update the hash with additional data.
   */
  @Override
  public void update(byte[] data, int offset, int size) {
    // Run the first compression for the inner pad.
    if (!started) {
      innerDigest.reset();
      innerDigest.transform(ipad, 0, blockSize, ipad, 0);
      buffer = new byte[blockSize];
      started = true;
    }

    // Transform full blocks of input data.
    int position = 0;
    while (position < size) {

      // Determine the number of bytes to read into the buffer.
      int count = Math.min(buffer.length - bufferOffset, size - position);
      System.arraycopy(data, offset + position, buffer, bufferOffset, count);
      bufferOffset += count;
      position += count;

      // If the buffer is full, Run this block through the digest.
      if (bufferOffset == buffer.length) {
        innerDigest.transform(buffer, 0, buffer.length, buffer, 0);
        bufferOffset = 0;
      }
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

package tls2;

public class AesGcmCipher extends AeadCipher {
  public AesGcmCipher() {
    keySizes = new KeySize[] {
        new KeySize(128, 128, 0)
    };

    nonceSizes = new KeySize[] {
        new KeySize(128, 256, 64)
    };

    tagSizes = new KeySize[] {
        new KeySize(8, 128, 8)
    };

    keyBits = 128;
    blockBits = 128;
    macBits = 128;
    // The tag defaults to 128 bits, so states created afterwards use 16-byte tags (tagBits / 8).
    setTagBits(128);
  }

  @Override
  /**
   * create an authenticated encryption engine by providing the
   * transport parameters.
   *
   * @param key - the cipher key for encryption/decryption.
   * @param nonce - the nonce to be used with the cipher.
   * @param aad - additional authenticated data.
   */
  public TagEngine createEngine(byte[] key, byte[] nonce, byte[] aad) {
    // tagBits and macBits are read now, so a later setTagBits does not change this state.
    return new Encryptor(key, nonce, aad, tagBits, macBits);
  }

  @Override
  /**
   * create an authenticated encryption engine by providing the
   * transport parameters and an authentication tag.
   *
   * @param key - the cipher key for encryption/decryption.
   * @param nonce - the nonce to be used with the cipher.
   * @param aad - additional authenticated data.
   * @param tag - authentication tag.
   */
  public TagEngine createAeadEngine(byte[] key, byte[] nonce, byte[] aad, byte[] tag) {
    return new Decryptor(key, nonce, aad, tag, tagBits, macBits);
  }

  @Override
  ///generate a random key
  public void generateKey() {
    // keyBits is 128, so this draws 16 random bytes.
    setKey(CipherFactory.randomBytes(keyBits/8));
  }

  @Override
  ///generate a nonce for encryption
  public void generateNonce() {
    // Always a 16-byte, 128-bit nonce.
    setNonce(CipherFactory.randomBytes(16));
  }

  /// Parameters handed to the AEAD transform.
  public class EngineParams {
    public byte[] key = null;

    ///initialization vector
    public byte[] nonce = null;

    ///the additional authenticated data
    public byte[] aad = null;

    public byte[] tag = null;

    /**
     * Defaults to 12 bytes. Both states overwrite it with tagBits / 8, which is 16 by default.
     */
    public int tagLength = 12;

    /// adds bytes to the additional data, which is authenticated but not encrypted
    public void addAad(byte[] input, int offset, int len) {
      // Each call joins the new bytes after the earlier aad, so aad grows in call order.
      ByteCollector joined = new ByteCollector();
      if (aad != null) {
        joined.write(aad, 0, aad.length);
      }
      joined.write(input, offset, len);
      aad = joined.toByteArray();
    }
  }

  public class Encryptor extends BlockCipher implements TagEngine {
    public EngineParams params;
    public ByteCollector buffer = new ByteCollector();

    ///construct the engine; a new tag is produced when the data is processed
    public Encryptor(byte[] key, byte[] nonce, byte[] aad, int tagBits, int macBits) {
      super(nonce, 16, 16, 1, 1, macBits);
      this.params = new EngineParams();
      this.usesTag = true;
      this.aeadMode = true;
      params.nonce = nonce;
      params.key = key;
      params.aad = aad;
      params.tagLength = tagBits / 8;
    }

    @Override
    public byte[] getTag() {
      return params.tag;
    }

    @Override
    public byte[] processBytes(byte[] input, int offset, int length) {
      buffer.write(input, offset, length);
      // A new tag array is made per call, and AeadCore fills it.
      params.tag = new byte[params.tagLength];
      // This covers every byte buffered since construction, not just this input, and encrypts them
      // in place.
      AeadCore.process(params, buffer.data, 0, buffer.size, true);
      return buffer.toByteArray();
    }

    @Override
    public void reset() {
    }

    @Override
    public void setTag(byte[] tag) {
      params.tag = tag;
    }

    @Override
    public void updateAad(byte[] input, int offset, int len, byte[] out, int outOffset) {
      // Additional data must be added before processBytes, which reads params.aad.
      params.addAad(input, offset, len);
    }
  }

  public class Decryptor extends StreamingCipherState implements TagEngine {
    public EngineParams params;
    public ByteCollector buffer = new ByteCollector();

    ///construct the engine with a given authentication tag
    public Decryptor(byte[] key, byte[] nonce, byte[] aad, byte[] tag, int tagBits, int macBits) {
      super(nonce, 16, 16, 1, 1, macBits);
      this.params = new EngineParams();
      this.aeadMode = true;
      this.usesTag = true;
      params.nonce = nonce;
      params.key = key;
      params.aad = aad;
      params.tagLength = tagBits / 8;
      // A null tag makes processBytes fail with code 105, because AeadCore reads its length.
      params.tag = tag;
    }

    @Override
    public byte[] getTag() {
      return params.tag;
    }

    @Override
    public byte[] processBytes(byte[] input, int offset, int length) {
      buffer.write(input, offset, length);
      // A tag that does not match throws code 2001 from AeadCore.
      AeadCore.process(params, buffer.data, 0, buffer.size, false);
      return buffer.toByteArray();
    }

    @Override
    public void reset() {
    }

    @Override
    public void setTag(byte[] tag) {
      params.tag = tag;
    }

    @Override
    public void updateAad(byte[] input, int offset, int len, byte[] out, int outOffset) {
      params.addAad(input, offset, len);
    }
  }
}

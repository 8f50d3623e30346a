package tls2;

/**
 * Crypto provider that creates engines by algorithm name.
 */
public class CryptoProvider extends AbstractCryptoProvider {
	  public static final String NAME = LocalizedText.unscrambleAt(2170, 41, 92);

	  /**
	   * Provides access to the provider's name.
	   *
	   * @return The name of the provider.
	   */
	  @Override
	  public String getName() {
		return NAME;
	  }

	  /**
	   * Creates a new cipher instance for the given algorithm name.
	   *
	   * @param aname The name of the algorithm for the crypto engine.
	   * @return A new instance of the cipher.
	   */
	  @Override
	  public CipherInstance createCipherInstance(String aname) throws EngineException {
	    CipherInstance cipher;
	    String lname = aname.toLowerCase();
	    if (lname.equals(LocalizedText.unscrambleAt(2503, 7, 114))
	        || lname.equals(LocalizedText.unscrambleAt(2510, 6, 29)))
	      cipher = new DefaultCipherInstance(lname, null);
	    else if (cipherNames.contains(aname))
	      cipher = new CipherAlgorithm(lname, null);
	    else
	      throw new EngineException(TextUtil.decodeAndAppend(2555, 16, 55,
	          TextUtil.decodeAndAppend(2516, 39, 56, new StringBuilder(), aname)));
	    return cipher;
	  }

	  /**
	   * Creates a new instance of a message authentication code engine
	   * using the given algorithm.
	   *
	   * @param algorithm The name of the algorithm.
	   * @return A new instance of the MAC engine.
	   */
	  @Override
	  public MacEngine createMac(String algorithm) {
	    try {
	      if (macNames.contains(algorithm) ||
	          algorithm.equals(LocalizedText.unscrambleAt(2211, 4, 19)) ||
	          algorithm.equals(LocalizedText.unscrambleAt(2215, 5, 94)))
	        return new DefaultMac(algorithm);
	      throw new EngineException(TextUtil.decodeAndAppend(2260, 16, 42,
	          TextUtil.decodeAndAppend(2220, 40, 31, new StringBuilder(), algorithm)));
	    }
	    catch (Throwable e) {
	      throw sneakyThrow(e);
	    }
	  }

	  /**
	   * Creates a new instance of the cryptography engine for the given
	   * cipher name. This routine does not configure the engine.
	   *
	   * @param cipher The name of the cipher engine.
	   * @return A new instance of the cipher engine.
	   */
	  @Override
	  public CipherEngine createCipher(String cipher) {
	    try {
	      String lname = cipher.toLowerCase();
	      if (engineNames.contains(lname))
	        return new DefaultCipherEngine(lname);
	      throw new EngineException(TextUtil.decodeAndAppend(2418, 16, 80,
	          TextUtil.decodeAndAppend(2378, 40, 110, new StringBuilder(), cipher)));
	    }
	    catch (Throwable e) {
	      throw sneakyThrow(e);
	    }
	  }

	  /**
	   * Creates a new instance of the random generator using the given algorithm.
	   *
	   * @param aname The name of the algorithm.
	   * @return A new instance of the Random Generator.
	   */
	  @Override
	  public RandomEngine createRandom(String aname) throws EngineException {
	    String lname = aname.toLowerCase();
	    if (lname.equals(LocalizedText.unscrambleAt(2434, 3, 50)))
	      lname = LocalizedText.unscrambleAt(2437, 7, 12);
	    if (randomNames.contains(lname))
	      return new RandomSource(lname);
	    throw new EngineException(TextUtil.decodeAndAppend(2487, 16, 35,
	        TextUtil.decodeAndAppend(2444, 43, 114, new StringBuilder(), aname)));
	  }

	  /**
	   * Creates a crypto engine to create a hash (digest) from a byte array.
	   *
	   * @param aname The name of the algorithm.
	   * @return A new instance of the Message Digest.
	   */
	  @Override
	  public DigestEngine createDigest(String aname) {
	    try {
	      String lname = aname.toLowerCase();
	      if (!digestNames.contains(lname))
	        throw new EngineException(TextUtil.decodeAndAppend(2362, 16, 9,
	            TextUtil.decodeAndAppend(2328, 34, 8, new StringBuilder(), aname)));
	      if (LocalizedText.unscrambleAt(2276, 6, 100).equals(lname))
	        lname = LocalizedText.unscrambleAt(2282, 7, 92);
	      else if (LocalizedText.unscrambleAt(2289, 6, 110).equals(lname))
	        lname = LocalizedText.unscrambleAt(2295, 7, 120);
	      else if (LocalizedText.unscrambleAt(2302, 6, 73).equals(lname))
	        lname = LocalizedText.unscrambleAt(2308, 7, 38);
	      else if (LocalizedText.unscrambleAt(2315, 6, 17).equals(lname))
	        lname = LocalizedText.unscrambleAt(2321, 7, 123);
	      return new DefaultDigest(lname, null);
	    }
	    catch (Throwable e) {
	      throw sneakyThrow(e);
	    }
	  }

	  @Override
	  public DigestEngine lookupDigest(String name) {
	    return createDigest(name);
	  }

	  // Rethrows a checked exception without declaring it.
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	    throw (T) thrown;
	  }
	}

/*
 * Turns an uppercased algorithm name into key, block, IV, mode and padding settings and hands out
 * cipher objects built on javax.crypto. The Encryptor and Decryptor inner classes each put
 * together a transformation string from the algorithm, mode and padding. They create and
 * initialise their Cipher only on the first update or doFinal, then reuse it for later calls.
 * generateKey creates its KeyGenerator once and then reuses it. generateIv fills the IV with
 * random bytes sized from ivBits.
 */
package tls2;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherAlgorithm extends CipherInstance {
   public KeyGenerator keyGenerator = null;
   public String algorithm;
   public String provider;

   public CipherAlgorithm(String name, String provider) {
      // Names are uppercased before comparison, so matching ignores case. The second branch also
      // replaces algorithm with a third fixed name, and the key generator, transformation and key
      // spec all use that name later.
      this.algorithm = name.toUpperCase();
      this.provider = provider;
      if (this.algorithm.equals(CipherStrings.get(188, 3, 33))) {
         this.keySizes = new KeySize[]{new KeySize(128, 256, 64)};
         this.blockSizes = new KeySize[]{new KeySize(128, 128, 0)};
         this.ivBits = 128;
         this.blockBits = 128;
         this.keyBits = 256;
         // Only the first branch sets mode and padding. The second branch leaves both as they were
         // before the constructor reached this point.
         this.mode = 1;
         this.padding = 1;
      } else if (this.algorithm.equals(CipherStrings.get(191, 4, 84)) || this.algorithm.equals(CipherStrings.get(195, 9, 100))) {
         this.algorithm = CipherStrings.get(204, 6, 79);
         this.keySizes = new KeySize[]{new KeySize(128, 192, 64)};
         this.keyBits = 128;
         this.ivBits = 64;
         this.blockBits = 64;
      }

   }

   @Override
   public CipherState createEncryptor(byte[] key, byte[] iv) {
      // The Encryptor initialises its engine to encrypt, the Decryptor to decrypt.
      return this.new Encryptor(key, iv, this.mode, this.padding, this.blockBits, this.algorithm, this.provider);
   }

   @Override
   public CipherState createDecryptor(byte[] key, byte[] iv) {
      return this.new Decryptor(key, iv, this.mode, this.padding, this.blockBits, this.algorithm, this.provider);
   }

   /**
    * Maps modes 1 to 6 to stored strings, each chosen by a table offset and key. Any other mode
    * returns an empty string, which leaves the mode part of a transformation empty. For example,
    * mode 0 gives "" + "/" + padding text.
    */
   public static String describeMode(int mode) {
      int offset = 0;
      int length = 0;
      switch(mode) {
      case 1:
         offset = 210;
         length = 46;
         break;
      case 2:
         offset = 213;
         length = 65;
         break;
      case 3:
         offset = 216;
         length = 58;
         break;
      case 4:
         offset = 219;
         length = 86;
         break;
      case 5:
         offset = 222;
         length = 79;
         break;
      case 6:
         offset = 225;
         length = 43;
         break;
      default:
         return "";
      }

      return CipherStrings.get(offset, 3, length);
   }

   /**
    * Paddings 1, 4 and 5 each map to one stored string. Padding 2 picks one of two strings
    * depending on whether a provider was given. Padding 3 always throws, and any other value
    * returns an empty string.
    */
   public static String describePadding(int padding, String provider) {
      int offset = 0;
      int length = 0;
      int key = 0;
      switch(padding) {
      case 1:
         offset = 228;
         length = 9;
         key = 53;
         break;
      case 2:
         if (provider == null) {
            offset = 237;
            length = 12;
            key = 22;
         } else {
            offset = 249;
            length = 12;
            key = 2;
         }
         break;
      case 3:
         // Both inner constructors call describePadding, so padding 3 makes building an Encryptor
         // or Decryptor fail at once.
         throw sneakyThrow(new EngineException(CipherStrings.get(290, 21, 21)));
      case 4:
         offset = 278;
         length = 12;
         key = 104;
         break;
      case 5:
         offset = 261;
         length = 17;
         key = 17;
         break;
      default:
         return "";
      }

      return CipherStrings.get(offset, length, key);
   }

   @Override
   public void generateKey() {
      // The generator is created and initialised with keyBits only on the first call. A later
      // change to keyBits has no effect on keys generated after that.
      if (this.keyGenerator == null) {
         try {
            if (this.provider != null) {
               this.keyGenerator = KeyGenerator.getInstance(this.algorithm, this.provider);
            } else {
               this.keyGenerator = KeyGenerator.getInstance(this.algorithm);
            }
         } catch (Exception e) {
            // A failed lookup of the algorithm or provider is rethrown as an EngineException that
            // carries only the original message.
            throw sneakyThrow(new EngineException(e.getMessage()));
         }

         this.keyGenerator.init(this.keyBits);
      }

      this.setKey(this.keyGenerator.generateKey().getEncoded());
   }

   @Override
   public void generateIv() {
      // The IV length in bytes is ivBits / 8. For example, 128 bits gives 16 bytes and 64 bits
      // gives 8.
      byte[] iv = RandomSource.randomBytes(this.ivBits / 8);
      this.setIv(iv);
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked, so the original throwable propagates unchanged, even a checked one.
      // The declared RuntimeException return type lets callers write throw sneakyThrow(e) to
      // satisfy flow analysis, although that return never happens.
      throw (T) thrown;
   }

   /**
    * Decrypting counterpart of Encryptor. It holds the key, transformation and provider until
    * initCipher creates the engine in DECRYPT_MODE.
    */
   public class Decryptor extends StreamingCipherState {
      public byte[] keyMaterial;
      public String algorithmName;
      public String transformation;
      public String provider = null;
      public Cipher engine = null;

      public Decryptor(byte[] key, byte[] iv, int mode, int padding, int blockBits, String algorithm, String provider) {
         super(iv, 16, 16, mode, padding, blockBits);
         this.algorithmName = algorithm;
         // The provider is assigned first, so describePadding sees whether there is one.
         this.provider = provider;
         // The padding part depends on whether provider is null, and mode or padding values
         // outside the known cases leave empty segments.
         this.transformation = CipherAlgorithm.describeMode(mode) + "/" + CipherAlgorithm.describePadding(padding, this.provider);
         this.transformation = TextUtil.startBuilder(algorithm, "/").append(this.transformation).toString();
         this.keyMaterial = key;
      }

      @Override
      public void flush() {
         throw new CryptoException(CipherStrings.get(340, 29, 67));
      }

      @Override
      public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
         // Each call makes sure the engine exists before feeding it data, so the first update also
         // initialises the cipher.
         this.initCipher();
         byte[] produced = this.engine.update(input, offset, length);
         // Cipher.update returns null when it produced no output, for example while it buffers an
         // incomplete block, so 0 bytes are reported. Otherwise the caller's output array must
         // have room from outputOffset onward.
         if (produced == null) {
            return 0;
         } else {
            System.arraycopy(produced, 0, output, outputOffset, produced.length);
            return produced.length;
         }
      }

      @Override
      public byte[] doFinal(byte[] input, int offset, int availableIn) {
         // Any failure is rethrown as is, whether it happens during lazy initialisation or in
         // doFinal, including the checked exceptions Cipher.doFinal declares.
         try {
            this.initCipher();
            return this.engine.doFinal(input, offset, availableIn);
         } catch (Throwable e) {
            throw sneakyThrow(e);
         }
      }

      public final void initCipher() {
         // The engine is built only once. Later calls reuse it with its current state, so this key
         // and IV are fixed after the first use.
         if (this.engine == null) {
            try {
               if (this.provider != null) {
                  this.engine = Cipher.getInstance(this.transformation, this.provider);
               } else {
                  this.engine = Cipher.getInstance(this.transformation);
               }

               // Mode 2 is initialised without an IV parameter. Every other mode receives
               // IvParameterSpec built from the inherited iv.
               this.engine.init(Cipher.DECRYPT_MODE, new SecretKeySpec(this.keyMaterial, this.algorithmName), this.mode == 2 ? null : new IvParameterSpec(this.iv));
            } catch (Throwable e) {
               throw sneakyThrow(e);
            }

         }
      }
   }

   /**
    * Encrypting counterpart of Decryptor, with the same lazy engine creation but in ENCRYPT_MODE.
    * prepare always throws a CryptoException.
    */
   public class Encryptor extends BlockCipher {
      public byte[] keyMaterial;
      public String algorithmName;
      public String transformation;
      public String provider = null;
      public Cipher engine = null;

      public Encryptor(byte[] key, byte[] iv, int mode, int padding, int blockBits, String algorithm, String provider) {
         super(iv, 16, 16, mode, padding, blockBits);
         this.algorithmName = algorithm;
         this.provider = provider;
         this.transformation = CipherAlgorithm.describeMode(mode) + "/" + CipherAlgorithm.describePadding(padding, this.provider);
         this.transformation = TextUtil.startBuilder(algorithm, "/").append(this.transformation).toString();
         this.keyMaterial = key;
      }

      @Override
      public void prepare() {
         throw new CryptoException(CipherStrings.get(311, 29, 118));
      }

      @Override
      public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
         // Same flow as Decryptor.update: initialise on first use, return 0 when the engine
         // produced nothing, and otherwise copy the output into the caller's array.
         this.initCipher();
         byte[] produced = this.engine.update(input, offset, length);
         if (produced == null) {
            return 0;
         } else {
            System.arraycopy(produced, 0, output, outputOffset, produced.length);
            return produced.length;
         }
      }

      @Override
      public byte[] doFinal(byte[] input, int offset, int availableIn) {
         try {
            this.initCipher();
            return this.engine.doFinal(input, offset, availableIn);
         } catch (Throwable e) {
            throw sneakyThrow(e);
         }
      }

      public final void initCipher() {
         // Like the Decryptor, the engine is created once and keeps the key and IV from its first
         // initialisation.
         if (this.engine == null) {
            try {
               if (this.provider != null) {
                  this.engine = Cipher.getInstance(this.transformation, this.provider);
               } else {
                  this.engine = Cipher.getInstance(this.transformation);
               }

               // As in Decryptor, mode 2 is given no IV.
               this.engine.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(this.keyMaterial, this.algorithmName), this.mode == 2 ? null : new IvParameterSpec(this.iv));
            } catch (Throwable e) {
               throw sneakyThrow(e);
            }

         }
      }
   }
}

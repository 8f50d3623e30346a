package tls2;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherAlgorithm extends CipherInstance {
   public KeyGenerator keys = null;
   public String blockMode;
   public String encryptionMode;

   public CipherAlgorithm(String name, String algorithm) {
      this.blockMode = name.toUpperCase();
      this.encryptionMode = algorithm;
      // Any other name keeps the superclass defaults.
      if (this.blockMode.equals(CipherStrings.get(188, 3, 33))) {
         this.keySizes = new KeySize[]{new KeySize(128, 256, 64)};
         this.blockSizes = new KeySize[]{new KeySize(128, 128, 0)};
         this.ivBits = 128;
         this.blockBits = 128;
         this.keyBits = 256;
         this.mode = 1;
         this.padding = 1;
      } else if (this.blockMode.equals(CipherStrings.get(191, 4, 84)) || this.blockMode.equals(CipherStrings.get(195, 9, 100))) {
         // Both accepted names are normalized to one name.
         this.blockMode = CipherStrings.get(204, 6, 79);
         this.keySizes = new KeySize[]{new KeySize(128, 192, 64)};
         this.keyBits = 128;
         this.ivBits = 64;
         this.blockBits = 64;
      }

   }

   @Override
   public CipherState createEncryptor(byte[] key, byte[] iv) {
      // The Encryptor initialises its engine with mode 1 (encrypt), the Decryptor with mode 2.
      return this.new Encryptor(key, iv, this.mode, this.padding, this.blockBits, this.blockMode, this.encryptionMode);
   }

   @Override
   public CipherState createDecryptor(byte[] key, byte[] iv) {
      return this.new Decryptor(key, iv, this.mode, this.padding, this.blockBits, this.blockMode, this.encryptionMode);
   }

   public static String describePadding(int param) {
      int offset = 0;
      int length = 0;
      switch(param) {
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

   public static String describeMode(int param, String mode) {
      int offset = 0;
      int length = 0;
      int key = 0;
      switch(param) {
      case 1:
         offset = 228;
         length = 9;
         key = 53;
         break;
      case 2:
         if (mode == null) {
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
         // Case 3 is always rejected with an exception.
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
      // The generator is created and sized once, then reused for later keys.
      if (this.keys == null) {
         try {
            if (this.encryptionMode != null) {
               this.keys = KeyGenerator.getInstance(this.blockMode, this.encryptionMode);
            } else {
               this.keys = KeyGenerator.getInstance(this.blockMode);
            }
         } catch (Exception e) {
            throw sneakyThrow(new EngineException(e.getMessage()));
         }

         this.keys.init(this.keyBits);
      }

      SecretKey secretKey = this.keys.generateKey();
      byte[] contents = secretKey.getEncoded();
      this.setKey(contents);
   }

   @Override
   public void generateIv() {
      // Example: 128 IV bits give 16 random bytes.
      byte[] iv = RandomSource.randomBytes(this.ivBits / 8);
      this.setIv(iv);
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public class Decryptor extends StreamingCipherState {
      public byte[] keyMaterial;
      public String encryptionAlgorithm;
      public String cipherMode;
      public String blockMode = null;
      public Cipher engine = null;

      public Decryptor(byte[] key, byte[] iv, int padding, int mode, int blockBits, String encryptionFormat, String cipherMode) {
         super(iv, 16, 16, padding, mode, blockBits);
         this.encryptionAlgorithm = encryptionFormat;
         // The provider is assigned first, so describeMode sees whether there is one.
         this.blockMode = cipherMode;
         this.cipherMode = CipherAlgorithm.describePadding(padding) + "/" + CipherAlgorithm.describeMode(mode, this.blockMode);
         this.cipherMode = TextUtil.startBuilder(encryptionFormat, "/").append(this.cipherMode).toString();
         this.keyMaterial = key;
      }

      @Override
      public void flush() {
         // Always throws; this stream does not support flush.
         throw new CryptoException(CipherStrings.get(340, 29, 67));
      }

      @Override
      public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
         this.initCipher();
         byte[] inputVals = null;
         inputVals = this.engine.update(input, offset, length);
         // The engine may return null while it buffers a partial block; that counts as 0 bytes
         // written.
         if (inputVals == null) {
            return 0;
         } else {
            System.arraycopy(inputVals, 0, output, outputOffset, inputVals.length);
            return inputVals.length;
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
         // Built lazily on first use; a failure rethrows the original exception and leaves engine
         // null, so the next call tries again.
         if (this.engine == null) {
            try {
               if (this.blockMode != null) {
                  this.engine = Cipher.getInstance(this.cipherMode, this.blockMode);
               } else {
                  this.engine = Cipher.getInstance(this.cipherMode);
               }

               // Mode 2 gets no IV; every other mode gets one built from this.iv.
               this.engine.init(2, new SecretKeySpec(this.keyMaterial, this.encryptionAlgorithm), this.mode == 2 ? null : new IvParameterSpec(this.iv));
            } catch (Throwable e) {
               throw sneakyThrow(e);
            }

         }
      }
   }

   public class Encryptor extends BlockCipher {
      public byte[] keyMaterial;
      public String algorithmName;
      public String cipherSpec;
      public String blockMode = null;
      public Cipher engine = null;

      public Encryptor(byte[] key, byte[] iv, int padding, int mode, int blockBits, String encryptionFormat, String cipherMode) {
         super(iv, 16, 16, padding, mode, blockBits);
         this.algorithmName = encryptionFormat;
         this.blockMode = cipherMode;
         this.cipherSpec = CipherAlgorithm.describePadding(padding) + "/" + CipherAlgorithm.describeMode(mode, this.blockMode);
         this.cipherSpec = TextUtil.startBuilder(encryptionFormat, "/").append(this.cipherSpec).toString();
         this.keyMaterial = key;
      }

      @Override
      public void prepare() {
         // Always throws; this class does not use the block preparation step.
         throw new CryptoException(CipherStrings.get(311, 29, 118));
      }

      @Override
      public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
         this.initCipher();
         byte[] inputVals = null;
         inputVals = this.engine.update(input, offset, length);
         if (inputVals == null) {
            return 0;
         } else {
            System.arraycopy(inputVals, 0, output, outputOffset, inputVals.length);
            return inputVals.length;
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
         if (this.engine == null) {
            try {
               if (this.blockMode != null) {
                  this.engine = Cipher.getInstance(this.cipherSpec, this.blockMode);
               } else {
                  this.engine = Cipher.getInstance(this.cipherSpec);
               }

               // Cipher mode 1 is encryption; as in Decryptor, mode 2 is given no IV.
               this.engine.init(1, new SecretKeySpec(this.keyMaterial, this.algorithmName), this.mode == 2 ? null : new IvParameterSpec(this.iv));
            } catch (Throwable e) {
               throw sneakyThrow(e);
            }

         }
      }
   }
}

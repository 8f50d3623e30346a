package tls2;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AEAD transform (AES in GCM mode, by javax.crypto) that AesGcmCipher's states run.
 */
public final class AeadCore {
    /**
     * Encrypts the data in place and writes its tag to params.tag, or decrypts it in place
     * against params.tag; a tag that does not match throws code 2001.
     */
    public static void process(AesGcmCipher.EngineParams params, byte[] data, int offset, int length, boolean encrypt) {
        try {
            // A new Cipher is made per call, so no state carries between calls.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // tagLength is in bytes, but GCMParameterSpec takes bits, so 16 bytes gives 128.
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(params.key, "AES"),
                    new GCMParameterSpec(params.tagLength * 8, params.nonce));
            // Null aad means no additional data. Any aad must be given before doFinal.
            if (params.aad != null) {
                cipher.updateAAD(params.aad);
            }
            // javax.crypto GCM expects the tag after the ciphertext, so decryption appends it
            // there. Encryption output is the data followed by the tag.
            byte[] input = new byte[length + (encrypt ? 0 : params.tag.length)];
            System.arraycopy(data, offset, input, 0, length);
            if (!encrypt) {
                System.arraycopy(params.tag, 0, input, length, params.tag.length);
            }
            byte[] output = cipher.doFinal(input);
            // Only length bytes go back in place. When encrypting, the tagLength bytes after them
            // are the tag.
            System.arraycopy(output, 0, data, offset, length);
            if (encrypt) {
                System.arraycopy(output, length, params.tag, 0, params.tagLength);
            }
        } catch (AEADBadTagException e) {
            throw new CryptoException(2001, "The authentication tag does not match");
        } catch (Exception e) {
            throw new CryptoException(105, CryptoException.describeCause(e));
        }
    }
}

package tls2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.junit.Test;

public class CryptoEnginesTest {
    /**
     * Hex digits to bytes. The leading "01" keeps leading zero bytes that BigInteger would drop,
     * and the first byte then removes it again. For example, "00ff" becomes 0x0100ff, then [01,
     * 00, ff], then [00, ff]. An empty string gives an empty array. The input needs an even number
     * of digits.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new BigInteger("01" + hex, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    private static final byte[] FOX = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void theProviderMakesWorkingDigestsMacsCiphersAndRandomSources() throws Exception {
        CryptoProvider provider = new CryptoProvider();
        DigestEngine digest = provider.createDigest("SHA-256");
        digest.update(FOX, 0, FOX.length);
        assertArrayEquals(hex("d7a8fbb307d7809469ca9abcb0082e4f8d5651e46d3cdb762d02d0bf37c9e592"), CipherFactory.digestBytes(digest));

        MacEngine mac = provider.createMac("HmacSHA256");
        mac.setKey("key".getBytes(StandardCharsets.US_ASCII));
        mac.update(FOX, 0, FOX.length);
        assertArrayEquals(hex("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8"), mac.doFinal());

        CipherEngine aes = provider.createCipher("AES");
        aes.setKey(new byte[16]);
        aes.update(new byte[16], 0, 16);
        // Only the first 16-byte block is compared, so any bytes that doFinal returns after it are
        // not checked.
        assertArrayEquals(hex("66e94bd4ef8a2c3b884cfa59ca342b2e"), Arrays.copyOf(aes.doFinal(), 16));

        byte[] random = new byte[32];
        provider.createRandom("SHA1PRNG").nextBytes(random);
        // Thirty-two random bytes are all zero with a chance of 2^-256, so this check does not
        // fail by chance.
        assertNotEquals(0, new BigInteger(1, random).signum());
    }

    @Test
    public void unknownAndHiddenNamesAreRefused() {
        CryptoProvider provider = new CryptoProvider();
        EngineException e = assertThrows(EngineException.class, () -> provider.createDigest("sha-3"));
        assertEquals("#2328/34/8sha-3#2362/16/9", e.getMessage());
        // Names are matched with their case: "hmacsha256" is refused, though "HmacSHA256" works in
        // the test above.
        assertThrows(EngineException.class, () -> provider.createMac("hmacsha256"));
        assertThrows(EngineException.class, () -> provider.createRandom("none"));
        // Every name that CipherStream asks CipherFactory for is hidden, so no stream can be made.
        CryptoException stream = assertThrows(CryptoException.class, () -> new CipherStream(null, null));
        assertEquals(101, stream.code);
        assertEquals("#2516/39/56#473/3/8#2555/16/55", stream.getMessage());
        // The HMAC's algorithm names are hidden too.
        assertThrows(EngineException.class, DefaultHmac::new);
    }

    @Test
    public void theBlockKeyCipherEncryptsAndDecryptsBlocks() {
        byte[] key = hex("00010002000300040005000600070008");
        BlockKeyCipher ecb = new BlockKeyCipher(key, null, 2, 0, 64);
        assertArrayEquals(hex("11fbed2b01986de5"), ecb.doFinal(hex("0000000100020003"), 0, 8));

        byte[] iv = hex("0102030405060708");
        BlockKeyCipher encrypt = new BlockKeyCipher(key, iv, 1, 1, 64);
        byte[] head = new byte[16];
        // head holds at most two 8-byte blocks. Whatever of the 20 bytes is not written here comes
        // out of doFinal with the rest.
        int written = encrypt.update(FOX, 0, 20, head, 0);
        byte[] tail = encrypt.doFinal(FOX, 20, FOX.length - 20);
        byte[] cipherText = Arrays.copyOf(head, written + tail.length);
        System.arraycopy(tail, 0, cipherText, written, tail.length);
        // The 43 bytes of FOX are padded up to six 8-byte blocks, which is 48 bytes.
        assertEquals(48, cipherText.length);

        BlockKeyCipher decrypt = new BlockKeyCipher(key, iv, 1, 1, 64);
        // Set before doFinal, so the whole text is decrypted and its padding removed.
        decrypt.decrypting = true;
        assertArrayEquals(FOX, decrypt.doFinal(cipherText, 0, cipherText.length));
        // With 0 in place of the second 1, the cipher refuses 5 bytes, which is not a whole 8-byte
        // block.
        assertThrows(CryptoException.class, () -> new BlockKeyCipher(key, iv, 1, 0, 64).doFinal(FOX, 0, 5));
    }

    @Test
    public void theAeadEngineMakesATagAndChecksIt() {
        AesGcmCipher aead = new AesGcmCipher();
        aead.generateKey();
        aead.generateNonce();
        // Generated sizes are the declared ones: a 128-bit key and a 128-bit nonce.
        assertEquals(16, aead.key.length);
        assertEquals(16, aead.iv.length);
        byte[] aad = "header".getBytes(StandardCharsets.US_ASCII);
        // The AAD is split: two bytes are given at creation and the rest through updateAad. The
        // decrypting engines get all of it at once, so the tag must not depend on how the AAD was
        // split.
        TagEngine encrypt = aead.createEngine(aead.key, aead.iv, Arrays.copyOf(aad, 2));
        encrypt.updateAad(aad, 2, aad.length - 2, null, 0);
        byte[] cipherText = encrypt.processBytes(FOX, 0, FOX.length);
        byte[] tag = encrypt.getTag();
        assertEquals(16, tag.length);

        // Data given through updateAad is authenticated, not encrypted.
        assertEquals(FOX.length, cipherText.length);
        assertArrayEquals(FOX, aead.createAeadEngine(aead.key, aead.iv, aad, tag)
                .processBytes(cipherText, 0, cipherText.length));
        // Without the AAD, the same tag does not match, and the check fails with code 2001.
        TagEngine noHeader = aead.createAeadEngine(aead.key, aead.iv, null, tag);
        assertEquals(2001, assertThrows(CryptoException.class, () -> noHeader.processBytes(cipherText, 0, cipherText.length)).code);

        // Flipping a single bit of the tag is enough to make the check fail.
        tag[0] ^= 1;
        TagEngine tampered = aead.createAeadEngine(aead.key, aead.iv, aad, tag);
        assertEquals(2001, assertThrows(CryptoException.class, () -> tampered.processBytes(cipherText, 0, cipherText.length)).code);
    }

    @Test
    public void theCipherAlgorithmMakesKeysAndStatesButItsTransformationNamesAreHidden() throws Exception {
        CipherAlgorithm aes = (CipherAlgorithm) new CryptoProvider().createCipherInstance("aes");
        aes.generateKey();
        aes.generateIv();
        assertEquals(16, aes.key.length);
        assertEquals(16, aes.iv.length);

        aes.padding = 2;
        CipherAlgorithm.Encryptor encryptor = (CipherAlgorithm.Encryptor) aes.createEncryptor(aes.key, aes.iv);
        assertTrue(aes.createDecryptor(aes.key, aes.iv) instanceof CipherAlgorithm.Decryptor);
        // The instance initializer sets padding before createEncryptor runs on this subclass,
        // which names its provider.
        CipherAlgorithm.Encryptor withProvider = (CipherAlgorithm.Encryptor) new CipherAlgorithm("aes", "SunJCE") {
            { padding = 2; }
        }.createEncryptor(aes.key, aes.iv);
        assertTrue(encryptor.transformation.endsWith(CipherStrings.get(237, 12, 22)));
        assertTrue(withProvider.transformation.endsWith(CipherStrings.get(249, 12, 2)));
        // Creating the encryptor succeeded; the hidden transformation name only fails when the
        // cipher is first used.
        assertThrows(NoSuchAlgorithmException.class, () -> encryptor.update(FOX, 0, 16, new byte[32], 0));
    }
}

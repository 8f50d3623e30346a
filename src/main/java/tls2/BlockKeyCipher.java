/*
 * Block cipher with an 8-byte block. The constructor expands the key material into 52 shorts and
 * marks the cipher ready. prepare derives keys from the inherited state and those shorts.
 */
package tls2;

public class BlockKeyCipher extends BlockCipher {
   public short[] expandedKeys = new short[52];

   public BlockKeyCipher(byte[] keyMaterial, byte[] iv, int mode, int padding, int bits) {
      super(iv, 8, 8, mode, padding, bits);
      KeySchedule.expandKey(keyMaterial, this.expandedKeys);
      this.ready = true;
   }

   @Override
   public void prepare() {
      KeySchedule.deriveKeys(this.state, this.expandedKeys);
   }
}

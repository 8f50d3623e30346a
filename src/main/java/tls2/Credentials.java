/*
 * Holds login and connection settings: host, port, path, realm, user name, password and flags.
 * Every setter refuses changes while locked, throwing a CryptoException with code 211. Setting the
 * user name or password rebuilds encodedToken from both values, so the token always follows the
 * latest pair. equals compares the settings field by field.
 */
package tls2;

public class Credentials extends Base {
   public String host;
   public String password;
   public String path;
   public boolean locked;
   public String encodedToken;
   public String realm;
   public String userName;
   public int port;
   public int kind;
   public boolean enabled;
   public boolean secure;

   /**
    * Every string starts out empty rather than null, and the setters turn null into "". Because of
    * that, equals and encodeCredentials call String methods without null checks.
    */
   public Credentials() {
      this.encodedToken = "";
      this.realm = "";
      this.userName = "";
      this.port = 0;
      this.kind = 0;
      this.password = "";
      this.secure = false;
      this.host = "";
      this.path = "";
      this.locked = false;
      this.enabled = true;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof Credentials)) {
         return false;
      } else {
         Credentials other = (Credentials)obj;
         // The locked flag is not part of the comparison, so a locked and an unlocked object with
         // equal settings compare equal.
         boolean result = !this.encodedToken.equals(other.encodedToken) || !this.realm.equals(other.realm) || !this.userName.equals(other.userName) || !this.password.equals(other.password) || !this.host.equals(other.host) || !this.path.equals(other.path) || this.secure != other.secure || this.port != other.port || this.kind != other.kind || this.enabled != other.enabled;
         return !result;
      }
   }

   // Rebuilds the encoded token from password and user name; empty when both are empty.
   public final void encodeCredentials() {
      String token = "";
      // When both the user name and the password are empty, the token stays "".
      if (this.password.length() != 0 || this.userName.length() != 0) {
         DataEncoder encoder = new DataEncoder(null, new Object());
         encoder.mode = 1;
         encoder.maxSize = '\uffff';
         // The user name comes before the password in the joined text.
         String joined = this.userName + ":" + this.password;
         // The joined text is converted to bytes before the encoder receives it; finish(2) then
         // completes the encoding into encoder.output.
         byte[] byteValue = StringUtil.convertBytes(joined.getBytes());
         encoder.write(byteValue, 0, byteValue.length);

         try {
            encoder.finish(2);
         } catch (CryptoException ignored) {
         }

         token = StringUtil.fromBytes(encoder.output);
      }

      this.encodedToken = token;
   }

   public void setPort(int port) {
      if (this.locked) {
         throw new CryptoException(211, StringDecoder.decode(145, 44, 13));
      } else {
         this.port = port;
      }
   }

   public void setUserName(String val) {
      if (this.locked) {
         throw new CryptoException(211, StringDecoder.decode(97, 48, 115));
      } else {
         // The token is rebuilt on each change, using the current password.
         this.userName = val == null ? "" : val;
         this.encodeCredentials();
      }
   }

   public void setFlags(int flags) {
      if (this.locked) {
         throw new CryptoException(211, StringDecoder.decode(189, 44, 36));
      } else {
         this.kind = flags;
         // A default port is filled in only when none is set. For example, flags 1 with port 0
         // gives 80, flags 2 gives 1080, and flags 0 leaves the port at 0.
         if (this.port == 0 && flags != 0) {
            this.port = flags == 1 ? 80 : 1080;
         }

      }
   }

   public void setSecure(boolean s) {
      // The support check runs before the lock check, so enabling secure mode without support
      // fails with code 702 even when the object is locked.
      if (s && !StringUtil.isSupported(ProtocolWriter.versionString)) {
         throw new CryptoException(702, StringDecoder.decode(277, 71, 13));
      } else if (this.locked) {
         throw new CryptoException(211, StringDecoder.decode(348, 50, 51));
      } else {
         this.secure = s;
      }
   }

   public void setRealm(String val) {
      if (this.locked) {
         throw new CryptoException(211, StringDecoder.decode(0, 53, 47));
      } else {
         this.realm = val == null ? "" : val;
      }
   }

   public void setPassword(String val) {
      if (this.locked) {
         throw new CryptoException(211, StringDecoder.decode(233, 44, 2));
      } else {
         // As with setUserName, the token is recomputed from the current user name and the new
         // password.
         this.password = val == null ? "" : val;
         this.encodeCredentials();
      }
   }

   public void setHost(String val) {
      if (this.locked) {
         throw new CryptoException(211, StringDecoder.decode(53, 44, 77));
      } else {
         this.host = val == null ? "" : val;
      }
   }
}

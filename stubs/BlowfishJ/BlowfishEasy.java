/* Stand-in for the BlowfishJ library, which no registry here serves: only the members that
 * SynoMex calls. It encrypts with the JDK's Blowfish cipher (CBC, PKCS5 padding) under a key
 * made from the SHA-256 digest of the given text, and returns the random IV and the cipher
 * text together as hexadecimal.
 */
package BlowfishJ;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishEasy{
	private static final SecureRandom ivRandom = new SecureRandom();
	private SecretKeySpec key;

	public BlowfishEasy(String password){
		try{
			key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), "Blowfish");
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}

	public String encryptString(String plainText){
		try{
			byte[] iv = new byte[8];
			ivRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plainText.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < iv.length + enc.length; i++){
				int b = (i < iv.length ? iv[i] : enc[i - iv.length]) & 0xff;
				sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}
}

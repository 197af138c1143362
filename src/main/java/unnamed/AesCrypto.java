/*
 * Encrypts and decrypts strings with a symmetric cipher whose algorithm names come from
 * NBCryptoJNI, and passes the ciphertext around as uppercase hex. Both encrypt and decrypt rebuild
 * the key from the caller's key string through deriveKey, so a round trip needs the same key
 * string both times. On SDK levels above 26 both methods return their input untouched. Any
 * exception yields an empty string.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.prironia.androidapi.NBCryptoJNI;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto
{
   private static final String tag = "iz";
	/**
	 * These values are fetched from NBCryptoJNI once, when the class is first loaded, and every
	 * call below shares them.
	 */
	public static final String seed = NBCryptoJNI.getSeed();
	private static final String algorithm = NBCryptoJNI.getAlgorithm();
	private static final String rngAlgorithm = NBCryptoJNI.getRngAlgorithm();
	private static final String rngProvider = NBCryptoJNI.getRngProvider();
	
	/**
	 * 문자열을 암호화하여 16진수 문자열로 반환
	 * @param _key 암호화 키값
	 * @param _text 암호화할 문자
	 * @return 암호화된 16진수 문자열, 실패 시 빈 문자열
	 */
	public static String encrypt(String _key, String _text) {
		// Above API 26 the text is returned as is, so callers get plaintext back from both encrypt
		// and decrypt.
		if (Build.VERSION.SDK_INT > 26)
			return _text;
		
		try {
			byte[] raw = deriveKey(_key.getBytes());		
			byte[] cleartext = _text.getBytes();
			
			SecretKeySpec keySpec = new SecretKeySpec(raw, algorithm);
			
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			
			byte[] encrypted = cipher.doFinal(cleartext);
			// Each byte becomes two hex digits, so the result is twice the ciphertext length.
			return toHex(encrypted);
		}
		catch (Exception e) {
         "encrypt Exception ".concat(String.valueOf(e));
         LogManager.flushLog();
      }
		return "";
	}
	
	// decrypt hex-string
	public static String decrypt(String _key, String _text) {
		if (Build.VERSION.SDK_INT > 26)
			return _text;
		
	    try {
	    	if(TextUtils.isEmpty(_text)) {
	    		LogManager.flushLog();
	    		return "";
	    	}
	    		    	
	    	byte[] raw = deriveKey(_key.getBytes());
	        
	        // Each byte takes two hex digits; with an odd length the last digit is dropped, e.g.
	        // "0A1" gives the single byte 0x0A.
	        int len = _text.length()/2;
	        byte[] buffer = new byte[len];
	        
	        int pos,val;
	        
	        for(int i=0;i<len;i++) {
	        	pos = i*2;
	        	// Each pair parses as 0 to 255 and the byte cast turns values above 127 negative,
	        	// e.g. "FF" becomes -1, which restores the original byte; a non-hex pair throws
	        	// and ends in the empty-string return.
	        	val = Integer.valueOf(_text.substring(pos,pos+2), 16);
	        	
	        	buffer[i] = (byte)val;
	        }
	        
	        
	        SecretKeySpec keySpec = new SecretKeySpec(raw, algorithm);
	        
	        Cipher cipher = Cipher.getInstance(algorithm);
	        cipher.init(Cipher.DECRYPT_MODE, keySpec);
	        
	        byte[] decrypted = cipher.doFinal(buffer);
            // Decoded with the platform default charset, the same one encrypt's getBytes used.
            return new String(decrypted);
	    }
	    catch (Exception e) {
         "decrypt Exception ".concat(String.valueOf(e));
         LogManager.flushLog();
      }
	    return "";
	}
	
	/**
	 * seed로부터 128비트 대칭키 생성
	 * @param seed
	 * @return 생성된 키
	 */
	private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException {
		KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
		// The key bytes seed a SecureRandom taken from the local CryptoProvider before the
		// KeyGenerator draws 128 bits from it; decrypt gets encrypt's key back only if that
		// generator gives the same output for the same seed.
		SecureRandom sr = SecureRandom.getInstance(rngAlgorithm, new CryptoProvider());
		
		sr.setSeed(seed);
		
		keyGen.init(128, sr);
		SecretKey key = keyGen.generateKey();
		byte[] raw = key.getEncoded();
		return raw;
	}
	
	private static String toHex(byte[] _bytes) {
		if (_bytes == null) {
			return "";
		}
		
		final String hex = "0123456789ABCDEF";
		
		StringBuffer result = new StringBuffer(2 * _bytes.length);
		
		for (int i = 0; i < _bytes.length; i++) {
			// High nibble first, then low nibble, each masked to 0..15 so the byte's sign cannot
			// index past the table; e.g. -1 gives "FF" and 0x3A gives "3A".
			result.append(hex.charAt((_bytes[i] >> 4) & 0x0f)).append(hex.charAt(_bytes[i] & 0x0f));
		}
		
		return result.toString();
	}
	
	/**
	 * Registers a SecureRandom service named SHA1PRNG, mapped to an implementation class by name;
	 * deriveKey asks this provider for rngAlgorithm, so only a name registered here can be served.
	 */
	static final class CryptoProvider extends Provider {		
		CryptoProvider() {
			super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");		
			put("SecureRandom.SHA1PRNG","org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
	}
}

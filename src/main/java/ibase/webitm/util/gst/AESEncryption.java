package ibase.webitm.util.gst;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB mode, PKCS5 padding) and Base64 as the GST e-invoice services use them: the session key
 * (Sek) comes encrypted with the app key, the data encrypted with the session key.
 */
public class AESEncryption
{
	public byte[] decodeBase64StringTOByte(String base64Text)
	{
		return Base64.getDecoder().decode(base64Text);
	}

	public String encodeBase64String(byte[] bytes)
	{
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * The bytes of a Base64 cipher text, decrypted with the key.
	 */
	public byte[] decrypt(String cipherBase64, byte[] key) throws Exception
	{
		// The key must be 16, 24 or 32 bytes long, otherwise init throws InvalidKeyException. A
		// wrong key usually surfaces as BadPaddingException from doFinal.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(Base64.getDecoder().decode(cipherBase64));
	}

	/**
	 * The text of a Base64 cipher text, decrypted with the key.
	 */
	public static String decrptyBySyymetricKey(String cipherBase64, byte[] key) throws Exception
	{
		// The decrypted bytes are read as UTF-8.
		return new String(new AESEncryption().decrypt(cipherBase64, key), "UTF-8");
	}
}

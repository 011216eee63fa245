package ibase.webitm.util.gst;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts with the e-invoice service's public key (RSA, PKCS#1 padding).
 */
public class PubKeyEncryption
{
	private final PublicKey publicKey;

	/**
	 * The public key from a PEM file (X.509).
	 */
	public PubKeyEncryption(InputStream pemStream) throws Exception
	{
		// Only the Base64 body of the PEM is kept, as in GSPSignature. The caller closes the
		// stream.
		String pem = new String(pemStream.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
	}

	/**
	 * The bytes encrypted, as Base64.
	 */
	public String encrypt(byte[] bytes) throws Exception
	{
		// PKCS#1 padding takes at least 11 bytes, so a 2048-bit key encrypts at most 256 - 11 =
		// 245 bytes; longer input throws IllegalBlockSizeException. The padding is random, so the
		// same bytes encrypt differently each time.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.getEncoder().encodeToString(cipher.doFinal(bytes));
	}
}

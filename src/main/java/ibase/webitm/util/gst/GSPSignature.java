package ibase.webitm.util.gst;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Signs requests to the GST service provider (GSP) with the application's private key.
 */
public class GSPSignature
{
	/**
	 * An RSA private key from a PEM file (PKCS#8).
	 */
	public PrivateKey loadPrivateKey(InputStream pemStream) throws Exception
	{
		// The header and footer lines and all whitespace are stripped, leaving only the Base64
		// body. A PKCS#1 body ("BEGIN RSA PRIVATE KEY") is not PKCS#8, so generatePrivate throws
		// InvalidKeySpecException. readAllBytes does not close the stream; the caller does.
		String pem = new String(pemStream.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
	}

	/**
	 * The Base64 SHA256withRSA signature of the text.
	 */
	public String sign(String text, PrivateKey privateKey) throws Exception
	{
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(privateKey);
		// The text is signed as UTF-8 bytes, so the verifier must hash the same bytes.
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}

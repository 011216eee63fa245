/*
 * STAND-IN for the GST e-invoice service provider (GSP) that GstinDetail calls:
 * - POST <any path> logs in: checks the X-Asp-Auth-Signature of X-Asp-Auth-Token with the ASP's
 *   public key, decrypts the login with the service's private key (body {"data": {UserName,
 *   Password and AppKey each RSA-encrypted}} for v1.03, or {"Data": RSA(Base64(login JSON))}),
 *   checks the user's password and answers a new session key (Sek, AES-encrypted with the app key),
 *   an AuthToken and a TokenExpiry six hours on;
 * - GET <path>/<gstin> with a known AuthToken and a valid ASP signature answers the GSTIN's details,
 *   Base64 JSON AES-encrypted with that session's key.
 * Errors come as {"Status":0,"ErrorDetails":[...]}; a bad signature as HTTP 401 {"error":...}.
 * The data is a JSON file: {"users": {"<user>": "<password>"}, "gstins": {"<gstin>": {...}}}.
 * Keys are PEM files: the service's RSA private key (PKCS#8), whose public key GstinDetail reads
 * (FINPARM EINVNIC_PUB_KEY_NAME), and the ASP's public key (X.509), of the private key named by
 * GSP_PRI_KEY_NAME.
 * Start (org.json on the class path): java -cp <classpath> stubs/GspService.java <port> <data file>
 *   <service private key> <ASP public key>   (on 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class GspService
{
	/** The successful logins so far. */
	public static final AtomicInteger LOGINS = new AtomicInteger();

	private static final Map<String, byte[]> SESSION_KEYS = new ConcurrentHashMap<>();

	public static HttpServer start(int port, String dataFile, String privateKeyFile, String aspPublicKeyFile) throws Exception
	{
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(pem(privateKeyFile)));
		PublicKey aspPublicKey = rsa.generatePublic(new X509EncodedKeySpec(pem(aspPublicKeyFile)));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try
			{
				if (!signed(exchange, aspPublicKey))
				{
					reply(exchange, 401, new JSONObject().put("error", "Invalid ASP signature"));
				}
				else if ("POST".equals(exchange.getRequestMethod()))
				{
					logIn(exchange, data.getJSONObject("users"), privateKey);
				}
				else
				{
					String path = exchange.getRequestURI().getPath();
					byte[] sek = SESSION_KEYS.get(String.valueOf(exchange.getRequestHeaders().getFirst("AuthToken")));
					JSONObject gstin = data.getJSONObject("gstins").optJSONObject(path.substring(path.lastIndexOf('/') + 1));
					if (sek == null)
					{
						reply(exchange, 200, error("1005", "Invalid Token"));
					}
					else if (gstin == null)
					{
						reply(exchange, 200, error("3001", "Requested data is not available"));
					}
					else
					{
						String plain = Base64.getEncoder().encodeToString(gstin.toString().getBytes(StandardCharsets.UTF_8));
						reply(exchange, 200, new JSONObject().put("Status", 1).put("Data", encrypt(sek, plain.getBytes(StandardCharsets.UTF_8))));
					}
				}
			}
			catch (Exception e)
			{
				reply(exchange, 500, new JSONObject().put("error", String.valueOf(e)));
			}
		});
		server.start();
		return server;
	}

	/** Whether X-Asp-Auth-Signature signs X-Asp-Auth-Token with the ASP's key. */
	private static boolean signed(HttpExchange exchange, PublicKey aspPublicKey) throws Exception
	{
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(aspPublicKey);
		signature.update(String.valueOf(exchange.getRequestHeaders().getFirst("X-Asp-Auth-Token")).getBytes(StandardCharsets.UTF_8));
		return signature.verify(Base64.getDecoder().decode(String.valueOf(exchange.getRequestHeaders().getFirst("X-Asp-Auth-Signature"))));
	}

	private static void logIn(HttpExchange exchange, JSONObject users, PrivateKey privateKey) throws Exception
	{
		JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		String userName, password;
		byte[] appKey;
		if (body.has("data"))
		{
			JSONObject login = body.getJSONObject("data");
			userName = login.getString("UserName");
			password = new String(cipher.doFinal(Base64.getDecoder().decode(login.getString("Password"))), StandardCharsets.UTF_8);
			appKey = cipher.doFinal(Base64.getDecoder().decode(login.getString("AppKey")));
		}
		else
		{
			byte[] loginBase64 = cipher.doFinal(Base64.getDecoder().decode(body.getString("Data")));
			JSONObject login = new JSONObject(new String(Base64.getDecoder().decode(loginBase64), StandardCharsets.UTF_8));
			userName = login.getString("UserName");
			password = login.getString("Password");
			appKey = Base64.getDecoder().decode(login.getString("AppKey"));
		}
		if (!password.equals(users.optString(userName, null)))
		{
			reply(exchange, 200, error("108", "Invalid login credentials."));
			return;
		}
		byte[] sek = new byte[32];
		new SecureRandom().nextBytes(sek);
		String authToken = UUID.randomUUID().toString();
		SESSION_KEYS.put(authToken, sek);
		LOGINS.incrementAndGet();
		String tokenExpiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 6 * 3600_000L));
		reply(exchange, 200, new JSONObject().put("Status", 1).put("Data", new JSONObject().put("UserName", userName)
				.put("AuthToken", authToken).put("Sek", encrypt(appKey, sek)).put("TokenExpiry", tokenExpiry)));
	}

	private static String encrypt(byte[] key, byte[] bytes) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(bytes));
	}

	private static JSONObject error(String code, String message)
	{
		return new JSONObject().put("Status", 0).put("ErrorDetails", new JSONArray().put(new JSONObject().put("ErrorCode", code).put("ErrorMessage", message)));
	}

	private static byte[] pem(String file) throws Exception
	{
		return Base64.getDecoder().decode(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", ""));
	}

	private static void reply(HttpExchange exchange, int status, JSONObject answer) throws java.io.IOException
	{
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("GSP stand-in on 127.0.0.1:" + args[0]);
	}
}

/*
 * STAND-IN for the licence host, the outside server that issues enterprise codes to
 * UserEnterpriseEJB. It is not rebuilt: this replacement refuses every request, with HTTP 403 and
 * an error document as its body.
 * Start: java stubs/LicenceHost.java [port]   (port 8095 by default, on 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceHost
{
	public static HttpServer start(int port) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("<?xml version='1.0'?><Root><Errors><error id='VTLICREF' type='E'><message><![CDATA[Licence host refused "
					+ exchange.getRequestURI().getPath() + "]]></message></error></Errors></Root>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(403, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
		start(port);
		System.out.println("Licence host stand-in on 127.0.0.1:" + port);
	}
}

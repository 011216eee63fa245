/*
 * STAND-IN for the unit conversion SOAP service of the web server (Axis service
 * PixelConverterService, operation unitsToPixels), which screen metadata laid out in PowerBuilder
 * units needs. It converts the value it is sent: a unit is 1/32 of the system font's average
 * character width across (7 pixels at 96 dpi) and 1/64 of its height down (16 pixels); "-1" for
 * a value that is not a number.
 * Start: java stubs/PixelConverterService.java [port]   (port 8096 by default, on 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class PixelConverterService
{
	public static HttpServer start(int port) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/axis/services/PixelConverterService", exchange -> {
			String pixels;
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				Document request = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
				int units = Integer.parseInt(request.getElementsByTagNameNS("*", "units").item(0).getTextContent().trim());
				boolean across = "X".equalsIgnoreCase(request.getElementsByTagNameNS("*", "value").item(0).getTextContent().trim());
				pixels = String.valueOf(Math.round(units * (across ? 7.0 / 32 : 16.0 / 64)));
			}
			catch (Exception e)
			{
				pixels = "-1";
			}
			byte[] body = ("<?xml version='1.0' encoding='UTF-8'?><soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' "
					+ "xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><soapenv:Body>"
					+ "<ns1:unitsToPixelsResponse soapenv:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/' xmlns:ns1='http://NvoServiceurl.org'>"
					+ "<unitsToPixelsReturn xsi:type='xsd:string'>" + pixels + "</unitsToPixelsReturn></ns1:unitsToPixelsResponse></soapenv:Body></soapenv:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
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
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8096;
		start(port);
		System.out.println("Unit conversion stand-in on 127.0.0.1:" + port);
	}
}

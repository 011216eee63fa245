/*
 * STAND-IN for the assistant's two Python services, on one port:
 * - intent recognition (/proteusservices/InvokeIntent/getInvokeIntent): answers, for the question
 *   (intent_input), the intent of INTENT_LIST whose name and entities share the most words with
 *   it, or, when none does, a free intent made of the question's words; with the entities of that
 *   intent found in the question (the word after the entity's name) and a "from <date> to <date>"
 *   range;
 * - vector look-up (any other path): answers, for each value of queryJson, the record of its
 *   data of the entity_type whose id and description share the most words with the value.
 * Both take the body "jsonData=<json>". The look-up data is a JSON file: {"<entity type>":
 * [{"id":..,"material_description":..}, ...]} (stubs/vector-data.json by default).
 * Start (org.json on the class path): java -cp <classpath> stubs/AssistantServices.java [port] [data file]
 *   (port 8097 by default, on 127.0.0.1)
 */
package stubs;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistantServices
{
	/**
	 * Serves until the returned socket is closed. A plain HTTP/1.1 reader: the intent service's
	 * callers ask for a path starting with "//", which the JDK's HttpServer refuses.
	 */
	public static ServerSocket start(int port, String dataFile) throws Exception
	{
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread serving = new Thread(() -> {
			while (!server.isClosed())
			{
				try (Socket socket = server.accept())
				{
					DataInputStream in = new DataInputStream(socket.getInputStream());
					String path = readLine(in).split(" ")[1];
					int length = 0;
					for (String header = readLine(in); !header.isEmpty(); header = readLine(in))
					{
						if (header.toLowerCase().startsWith("content-length:"))
						{
							length = Integer.parseInt(header.substring(15).trim());
						}
					}
					byte[] body = new byte[length];
					in.readFully(body);
					String text = new String(body, StandardCharsets.UTF_8);
					JSONObject request = new JSONObject(text.substring(text.indexOf('=') + 1));
					boolean isIntent = path.replaceAll("/+", "/").endsWith("/proteusservices/InvokeIntent/getInvokeIntent");
					byte[] answer = (isIntent ? recogniseIntent(request) : lookUp(request, data)).toString().getBytes(StandardCharsets.UTF_8);
					OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
					out.write(answer);
				}
				catch (Exception e)
				{
					if (!server.isClosed())
					{
						e.printStackTrace();
					}
				}
			}
		});
		serving.setDaemon(true);
		serving.start();
		return server;
	}

	private static String readLine(DataInputStream in) throws Exception
	{
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
		{
			if (c != '\r')
			{
				line.append((char) c);
			}
		}
		return line.toString();
	}

	/**
	 * The words of a text longer than two letters, in lower case.
	 */
	private static Set<String> words(String text)
	{
		Set<String> words = new HashSet<String>(Arrays.asList(text.toLowerCase().split("[^a-z0-9]+")));
		words.removeIf(word -> word.length() < 3);
		return words;
	}

	private static JSONObject recogniseIntent(JSONObject request)
	{
		String question = request.getString("intent_input");
		Set<String> questionWords = words(question);
		String intent = String.join("_", question.toUpperCase().split("[^A-Z0-9]+")), domain = "";
		String[] entities = {};
		int bestScore = 0;
		Matcher line = Pattern.compile("domain:(.*?), intent: (\\S+?)(?:, entities: (.*))?$", Pattern.MULTILINE).matcher(request.optString("INTENT_LIST"));
		while (line.find())
		{
			String[] lineEntities = line.group(3) == null ? new String[0] : line.group(3).replace("'", "").split(",\\s*");
			Set<String> intentWords = words(line.group(2).replace('_', ' ') + " " + String.join(" ", lineEntities));
			intentWords.retainAll(questionWords);
			if (intentWords.size() > bestScore)
			{
				bestScore = intentWords.size();
				intent = line.group(2);
				domain = line.group(1).trim();
				entities = lineEntities;
			}
		}
		JSONArray found = new JSONArray();
		for (String entity : entities)
		{
			Matcher value = Pattern.compile("(?i)\\b" + Pattern.quote(entity.replace('_', ' ')) + "\\s+([\\w-]+)").matcher(question);
			if (!entity.isEmpty() && value.find())
			{
				found.put(new JSONObject().put("type", entity).put("value", value.group(1)));
			}
		}
		Matcher range = Pattern.compile("(?i)from\\s+(\\S+)\\s+to\\s+(\\S+)").matcher(question);
		if (range.find())
		{
			found.put(new JSONObject().put("type", "date_range").put("value", new JSONObject().put("from_date", range.group(1)).put("to_date", range.group(2))));
		}
		return new JSONObject().put("intent", intent).put("domain", domain).put("entities", found);
	}

	private static JSONObject lookUp(JSONObject request, JSONObject data)
	{
		JSONArray records = new JSONArray();
		for (String entityType : data.keySet())
		{
			if (entityType.equalsIgnoreCase(request.optString("entity_type")))
			{
				records = data.getJSONArray(entityType);
			}
		}
		JSONObject queries = request.getJSONObject("queryJson");
		JSONObject answer = new JSONObject();
		for (String key : queries.keySet())
		{
			JSONObject best = new JSONObject();
			double bestScore = 0;
			Set<String> valueWords = words(queries.getString(key));
			for (int i = 0; i < records.length(); i++)
			{
				JSONObject record = records.getJSONObject(i);
				Set<String> recordWords = words(record.getString("id").replace('_', ' ') + " " + record.getString("material_description"));
				Set<String> common = new HashSet<String>(recordWords);
				common.retainAll(valueWords);
				Set<String> all = new HashSet<String>(recordWords);
				all.addAll(valueWords);
				double score = all.isEmpty() ? 0 : (double) common.size() / all.size();
				if (score > bestScore)
				{
					bestScore = score;
					best = new JSONObject().put("id", record.getString("id")).put("material_description", record.getString("material_description"));
				}
			}
			answer.put(key, best);
		}
		return answer;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8097;
		start(port, args.length > 1 ? args[1] : "stubs/vector-data.json");
		System.out.println("Assistant services stand-in on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}

package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server (JDK only), on this machine. GET /scores?name=N&score=S
 * keeps a score; every GET /scores answers the ten best, best first, as "name~~score~~" pairs.
 * Usage: java scoreserver.ScoreServer [port], 8099 by default.
 */
public final class ScoreServer
{
	public static void main(String[] args) throws IOException
	{
		final List<String> names = new ArrayList<String>();
		final List<Integer> scores = new ArrayList<Integer>();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				args.length > 0 ? Integer.parseInt(args[0]) : 8099), 0);
		server.createContext("/scores", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null)
				{
					String name = "";
					int score = 0;
					for (String pair : query.split("&"))
					{
						String[] field = pair.split("=", 2);
						if (field[0].equals("name"))
						{
							name = URLDecoder.decode(field[1], "UTF-8");
						}
						else if (field[0].equals("score"))
						{
							score = Integer.parseInt(field[1]);
						}
					}
					// kept in order, best first
					int at = 0;
					while (at < scores.size() && scores.get(at) >= score)
					{
						at++;
					}
					names.add(at, name);
					scores.add(at, score);
				}

				StringBuilder list = new StringBuilder();
				for (int i = 0; i < Math.min(10, scores.size()); i++)
				{
					list.append(names.get(i)).append("~~").append(scores.get(i)).append("~~");
				}
				byte[] body = list.toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("score server on port " + server.getAddress().getPort());
	}
}

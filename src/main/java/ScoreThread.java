import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server at the URL of the Score-Server-URL setting. Mode 0 fetches the top
 * list and hands it to MenuScreen.parseScores; mode 1 submits MenuScreen.score under
 * MenuScreen.enteredName.
 */
final class ScoreThread extends Thread
{
	private static HttpConnection connection;

	private final int mode;

	ScoreThread(int mode)
	{
		this.mode = mode;
	}

	public final void run()
	{
		String url = GameCanvas.midlet.getAppProperty("Score-Server-URL");
		if (mode == 1)
		{
			url += "?name=" + MenuScreen.enteredName + "&score=" + MenuScreen.score;
		}
		try
		{
			HttpConnection open = (HttpConnection) Connector.open(url);
			// Kept in a static so closeConnection, called from BACK, can close it while the read
			// below is still waiting.
			connection = open;
			InputStream in = open.openInputStream();
			StringBuffer answer = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read())
			{
				answer.append((char) c);
			}
			in.close();

			if (mode == 0)
			{
				// Only a fetch is parsed; the reply to a submission is read and dropped.
				MenuScreen.parseScores(answer.toString());
			}
		}
		catch (Exception ex)
		{
			// Failures are only printed. The connection is still closed below.
			System.out.println("score server " + ex);
		}
		// Runs after success and after an exception, and always leaves connection null.
		closeConnection();
	}

	// BACK on the LEGENDS page calls this while the thread may be closing the same connection
	static synchronized void closeConnection()
	{
		try
		{
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (IOException ex)
		{
		}
		connection = null;
	}
}

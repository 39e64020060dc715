package com;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a QQ number and its points to the points server, whose address is the descriptor's
 * Score-Upload-URL, on a thread of its own.
 */
public final class ScoreUploader implements Runnable
{
	/**
	 * 0 while sending, 1 failed, 2 done.
	 */
	public volatile int status = 0;

	private String query = null;

	public void setData(String qqNumber, String points)
	{
		query = "?qq=" + qqNumber + "&points=" + points;
	}

	public void send()
	{
		new Thread(this).start();
	}

	public void run()
	{
		String address = MainMidlet.instance.getAppProperty("Score-Upload-URL");
		if (address == null)
		{
			status = 1;
			return;
		}
		try
		{
			HttpConnection connection = (HttpConnection) Connector.open(address + query);
			status = (connection.getResponseCode() == HttpConnection.HTTP_OK) ? 2 : 1;
			connection.close();
		}
		catch (Exception e)
		{
			// no answer
			status = 1;
		}
	}
}

/*
 * Sends one binary body over HTTP and returns the response bytes, optionally through an HTTP or
 * SOCKS proxy. A static factory validates the proxy settings and builds the wrapped
 * HttpURLConnection, and the timeout setters adjust it. sendBinaryMessage then writes the body,
 * checks the status and hands successful replies to readResponse. Each instance wraps one
 * connection, so it carries one request, and timeouts must be set before sendBinaryMessage. I/O
 * errors and unsuccessful statuses surface as FlxException with the key flxHttpErr.httpError.
 */
package com.tellenix.lm.net;

import com.tellenix.lm.FlxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

public class Comm
{
	private HttpURLConnection conn;
	
	/**
	 * 
	 * @param url
	 * @param proxy
	 * @param username
	 * @param password
	 * @throws FlxException
	 */
	private Comm(String url, Proxy proxy, final String username, final String password) throws FlxException
	{
		if (url == null)
		{
			throw new FlxException("flxHttpErr.httpError", "No URL was specified.");
		}
		if (url.startsWith("http") || url.startsWith("https"))
		{
			conn = openConnection(url, proxy, username, password);
		}
		else
		{
			int p = url.indexOf("://");
			
			if (p != -1)
			{
				/* something other than http(s) was specified */
				throw new FlxException("flxHttpErr.httpError", url.substring(0, p) + " is not supported, only http(s).");
			}
			conn = openConnection("http://" + url, proxy, username, password);
		}
		
		// Enabling output makes HttpURLConnection send the body as a POST, and caching is off so
		// every reply comes from the server.
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/octet-stream");

		// A 60-second default that setConnectTimeout can replace.
		conn.setConnectTimeout(60000);
	}
	
	private HttpURLConnection openConnection(String url, Proxy proxy, final String username, final String password) throws FlxException
	{
		try
		{
			if (proxy != null)
			{
				if (username != null)
				{
					// Authenticator.setDefault is JVM-wide, so these credentials are offered to
					// every later proxy challenge in the process, but never to a target server.
					// A null password becomes empty.
					Authenticator.setDefault(new Authenticator() {
						@Override
						protected final PasswordAuthentication getPasswordAuthentication() {
							if (getRequestorType() != Authenticator.RequestorType.PROXY)
							{
								return null;
							}
							return new PasswordAuthentication(username, (password != null) ? password.toCharArray() : "".toCharArray());
						}
					});
				}
				// openConnection only prepares the request; no network traffic happens until
				// sendBinaryMessage writes the body. A malformed URL is also an IOException and
				// ends up in the same FlxException.
				return (HttpURLConnection) (new URL(url)).openConnection(proxy);
			}
			return (HttpURLConnection) (new URL(url)).openConnection();
		}
		catch (IOException e)
		{
			throw new FlxException(e, "flxHttpErr.httpError", e.getMessage());
		}
	}
	
	public static Comm getHttpInstance(String url) throws FlxException
	{
		return new Comm(url, null, null, null);
	}

	public static Comm getHttpInstance(String url, String proxyServer, int proxyPort, String username, String password) throws FlxException
	{
		Proxy proxy;
		
		if (proxyServer == null)
		{
			throw new FlxException("flxHttpErr.httpError", "No proxy server was specified.");
		}
		// Port 0, negative ports and anything above 65535 are rejected before any connection is
		// built.
		if ((proxyPort <= 0) || (proxyPort > 65535))
		{
			throw new FlxException("flxHttpErr.httpError", "Proxy port number must be greater than 0 and less than 65536.");
		}
		if (proxyServer.startsWith("socks4://") || 
				proxyServer.startsWith("socks4a://") || 
				proxyServer.startsWith("socks5://") || 
				proxyServer.startsWith("socks5h://") ||
				proxyServer.startsWith("socks://"))
		{
			proxy = new Proxy( Proxy.Type.SOCKS, new InetSocketAddress(
					proxyServer.substring(proxyServer.indexOf("://") + 3), 
					proxyPort) );
		}
		else
		{
			proxy = new Proxy( Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort) );
		}
		return new Comm(url, proxy, username, password);
	}

	public void setConnectTimeout(int timeout)
	{
		// Takes seconds and converts them to the milliseconds HttpURLConnection expects; 0
		// disables the timeout.
		this.conn.setConnectTimeout(timeout * 1000);
	}

	public void setReadTimeout(int timeout)
	{
		// Also in seconds; limits each wait for response data.
		this.conn.setReadTimeout(timeout * 1000);
	}

	public byte[] sendBinaryMessage(byte[] message) throws FlxException
	{
		try
		{
			OutputStream os = conn.getOutputStream();
			os.write(message);
			// The body must be fully written and the stream closed before getResponseCode, which
			// sends the request and reads the status.
			os.close();
			
			int responseCode = conn.getResponseCode();
			String errorMessage;
			
			// Any code below 300, including 1xx, is treated as success and its body is returned.
			if (responseCode < 300)
			{
				return readResponse();
			}
			
			if (responseCode >= 500)
			{
				errorMessage = "Server error: " + String.valueOf(responseCode);
			}
			else if (responseCode >= 400)
			{
				switch(responseCode)
				{
				case 400:
					errorMessage = "Bad request";
					break;
					
				case 404:
					errorMessage = "URL not found on server: " + conn.getURL().toString();
					break;
					
				case 407:
					errorMessage = "Proxy authentication required";
					break;
					
				case 408:
					errorMessage = "Client timeout";
					break;
					
				case 414:
					errorMessage = "Request too large";
					break;
					
				default:
					errorMessage = "Http request error: " + String.valueOf(responseCode);
				}
			}
			else
			{
				// Remaining codes are 300 to 399, and 305 gets its own message.
				switch(responseCode)
				{
				case 305:
					errorMessage = "Use proxy";
					break;
					
				default:
					errorMessage = "Redirection: " + String.valueOf(responseCode);
				}
			}
			throw new FlxException("flxHttpErr.httpError", errorMessage);
		}
		catch (IOException e)
		{
			throw new FlxException(e, "flxHttpErr.httpError", e.getMessage());
		}
	}
	
	private byte[] readResponse() throws FlxException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			int len;
			byte[] buffer = new byte[4096];
	
			// Reads until the stream reports end of data, holding the whole body in memory.
			while((len = is.read(buffer)) > 0)
			{
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new FlxException(e, "flxHttpErr.httpError", e.getMessage());
		}
	}

}

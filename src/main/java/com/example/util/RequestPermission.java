/*
 * Network and display helpers. Two static methods send an HTTP GET: one returns only the status
 * code and the other returns the body text. A third static method checks whether any network
 * reports a connected state. An instance method reads the default display width through the
 * context given to the constructor. Both HTTP methods catch and print every exception and return a
 * fallback value (0 or an empty string) instead of throwing.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import com.velsarex.player.cert.SafeConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestPermission
{
	private Context _context;
	
	public RequestPermission(Context context)
	{
		_context = context;
	}

	
	/**
	 * Returns the HTTP status code. It returns 0 if the client cannot be created, the request
	 * fails or anything else throws. When header is true, two fixed headers are added before the
	 * request is sent.
	 */
	public static Integer getResponseCode(Context context, String url, boolean header)
	{
		
		int responseFromServer = 0;
		 try
		{
			DefaultHttpClient client = SafeConnection.shared.create(context);
	        HttpGet get = new HttpGet(url);
	        
	        if(header)
	        {
	        	 get.addHeader("User-Agent", "YOUR_USER_AGENT");
		         get.addHeader("key-app", "YOUR_APP_KEY");
	        }
	        
	        HttpResponse response = client.execute(get);

	        responseFromServer = response.getStatusLine().getStatusCode();
		} 
		 catch (Exception e)
		{
			 e.printStackTrace();
		}
		 
		 return responseFromServer;
	}
	
	public static String getResponse(String url)
	{
		HttpURLConnection conn = null;
		String response = "";
	      try 
	      {
	         //Create connection
	         URL connectionUrl = new URL(url);
	         conn = (HttpURLConnection) connectionUrl.openConnection();
	         // Only the connect timeout is set here, at six seconds; no read timeout is set.
	         conn.setConnectTimeout(6000);

	         //Get Response
	         int responseCode = conn.getResponseCode();
	         // Any status other than 200 leaves response as the empty string, and so does an
	         // exception.
	         if(responseCode==HttpURLConnection.HTTP_OK)
	         {
	         InputStream is = conn.getInputStream();
	         ByteArrayOutputStream baos = new ByteArrayOutputStream();
	         int ch;
	         // Copies the body one byte at a time until read returns -1 at end of stream. The
	         // bytes are then decoded with the platform default charset.
	         while((ch = is.read()) != -1)
	         {
	            baos.write(ch);
	         }
	         byte data[] = baos.toByteArray();
	         response = new String(data);
	         }

	      } catch (Exception e)
	      {
	         e.printStackTrace();
	      }
	      finally
	      {
	         // Runs after both success and exception. conn is still null only if opening the URL
	         // threw before a connection object existed.
	         if (conn != null)
	         {
	            conn.disconnect();
	         }
	      }
	      return response;
	}

	public static boolean isNetworkAvailable(Activity activity) 
	{
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm == null) 
	    {
	        return false;
	    } 
	    else 
	    {
	       
	    	// Returns true as soon as any entry is CONNECTED. A null array, or no connected entry,
	    	// falls through to false.
	    	NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if(netInfo != null)
			{
				for (int i = 0; i < netInfo.length; i++)
				{
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
	    }
	    
	    return false;
	}
	
    public int getScreenWidth()
    {
		Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		size.x = display.getWidth(); 
		size.y = display.getHeight();
		
		return size.x;
		
    }
    
}

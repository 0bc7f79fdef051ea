/*
 * Downloads one URL into a private app file on a background thread and reports the outcome as a
 * DownloadStatus. execute must receive exactly two strings: the URL and the output file name.
 * download sends an HTTP GET with 10-second connect and read timeouts and streams a 200 response
 * body into a file opened through DisclaimerDownloader.appContext. Every other outcome becomes
 * STATUS_KO or STATUS_TIMEOUT. That static context must be set before the task runs, which
 * DisclaimerDownloader.startDownload does before calling execute.
 */
package com.lordevia.android.disclaimer;

import android.content.Context;
import android.os.AsyncTask;

import com.lordevia.android.disclaimer.DisclaimerDownloader.DownloadStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class DisclaimerDownloadTask extends AsyncTask<String, Integer, DownloadStatus> {

	@Override
    protected DownloadStatus doInBackground(String... sUrl) {
        return download(sUrl);
    }

    private static DownloadStatus download(String... sUrl) {
    	// A null array or any count other than two fails at once, without touching the network.
    	if (sUrl == null || sUrl.length != 2) {
    		return DownloadStatus.STATUS_KO;
    	}
    	
        // Starts as OK and is only changed by a non-200 status or an exception.
        DownloadStatus resultDownload = DownloadStatus.STATUS_OK;
        final String sUrlString   = sUrl[0];
        final String sOutPutString = sUrl[1];

        try {
	        URL url = new URL(sUrlString);
	        
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        
	        // url.toURI can throw URISyntaxException, which the final generic catch turns into
	        // STATUS_KO.
	        HttpRequestBase httpRequest = new HttpGet(url.toURI());
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        httpClient.setParams(httpParameters);
	        HttpResponse httpResponse = httpClient.execute(httpRequest);
	        HttpEntity httpEntity = httpResponse.getEntity();
	        
	        // Only status 200 writes a file; any other code, e.g. 404 or 500, gives STATUS_KO and
	        // leaves nothing on disk.
	        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	        {	        		            
	            // MODE_PRIVATE replaces any existing file of the same name in the app's internal
	            // files directory.
	            FileOutputStream output = DisclaimerDownloader.appContext.openFileOutput(sOutPutString, Context.MODE_PRIVATE);
	            InputStream is = httpEntity.getContent();
		        byte[] b = new byte[1024];
	
	            int iReadByte = 0;
	            // Copies in 1 KB chunks until read returns -1 at the end of the body.
	            while ( (iReadByte = is.read(b)) > 0) {
	                output.write(b, 0, iReadByte);
	            }
	
	            output.close();  
	        }
	        else
	        {
	        	resultDownload = DownloadStatus.STATUS_KO;
	        }	        

        } 
        catch(ConnectTimeoutException e1)
        {
        	// ConnectTimeoutException is an IOException, so it has to be caught before the
        	// IOException clause or connect timeouts would report STATUS_KO. A read timeout is a
        	// different exception and still ends up as STATUS_KO.
        	resultDownload = DownloadStatus.STATUS_TIMEOUT;
        }
        catch (IOException ie) {
        	resultDownload = DownloadStatus.STATUS_KO;
        } catch (Exception e) {
        	resultDownload = DownloadStatus.STATUS_KO;
        }
        
        return resultDownload;
    }
}

package com.ixritor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixritor.places_util.ParkingUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Blocking calls: isOnline may wait on the network, so these must not run on the main thread.
 */
public class NetworkDetector {

	/**
	 * 0 = not connected, 1 = wifi without internet, 2 = wifi with internet,
	 * 3 = mobile/wimax with internet, 4 = mobile/wimax without internet
	 */
	public static int getNetworkStatus(){
			
			int status=0;
			
			// Depends on ParkingUtils.mContext being set before the first call.
			ConnectivityManager cm =(ConnectivityManager)ParkingUtils.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			 //we check wifi is connected and enabled.
		        NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        if(network!=null && network.isAvailable() && network.isConnectedOrConnecting()){
		        	status=1;
		        	if (isOnline()) {
	          			 status=2;
	          		}
		        }

		        // Mobile is checked only when wifi gave 0, so wifi without internet (1) never
		        // falls back to mobile.
		        if(status==0){
		        network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        int subType=0;
		        if(network!=null)
		             subType = network.getSubtype();

		             if (TelephonyManager.NETWORK_TYPE_GPRS != subType && TelephonyManager.NETWORK_TYPE_EDGE == subType) {
		            }

		            if(network!=null && network.isAvailable() && network.isConnectedOrConnecting()){

		            	  status=4;
		            	 

		                 // Example: a connected mobile link that fails the probe stays at 4. One
		                 // that succeeds becomes 3.
		                 if (isOnline()) {
		          			 status=3;
		          		}    
		            }
        }
		
		 // WiMAX uses the same codes as mobile and is tried only if neither wifi nor mobile is
		 // connected.
		 if(status==0){
		        network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		        if(network!=null && network.isAvailable() && network.isConnectedOrConnecting()){
		        	status=4;

		        	 if (isOnline()) {
		          			 status=3;
		          		}    
		        }
		 }
		        
		            return status;
			
		}//getNetworkStatus
	
	
	
	/**
	 * Any completed HTTP exchange counts as online, because execute returns error status codes
	 * such as 404 or 500 instead of throwing. Only connection or protocol failures give false.
	 */
	public static  boolean isOnline() {
	    boolean status = false;
	    HttpGet httpGet = new HttpGet("http://www.google.com");
	    HttpParams httpParameters = new BasicHttpParams();
	    // Set the timeout in milliseconds until a connection is established.
	    // The default value is zero, that means the timeout is not used.
	    int timeoutConnection = 5000;
	    // With both limits at 5000 ms, one call can block for roughly 5 s to connect plus 5 s per
	    // read. getNetworkStatus may call this more than once.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    // Set the default socket timeout (SO_TIMEOUT) 
	    // in milliseconds which is the timeout for waiting for data.
	    int timeoutSocket = 5000;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    try {
	      httpClient.execute(httpGet);
	      status = true;
	    } catch (ClientProtocolException e) {
	      e.printStackTrace();
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      httpClient.getConnectionManager().shutdown();
	    }
	    return status;
	  }


}

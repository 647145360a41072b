package com.welsavel.adserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServerClient {
	private Handler handle;
	private Context ctx;
	private String AppID; //The ID of the application.
	private String UDID; //The UDID of the device.
	private String AppToken; //The JSON token containing the UDID and AppID, e.g. { "UID": "...", "APPID":"..."}

	public static final int AD_AVAILABLE = 1;

	private String AppTokenBase64;
	private String cDestinationURL;
	private Timer timer;
	
	/**
	 * @param inappid The id of your app.
	 * @param inudid UDID of the device.
	 * @param ctx = your current context
	 * @param handle receives the ad availability messages
	 */	
	public AdServerClient(String inappid, String inudid, Context ctx, Handler handle){
		this.ctx = ctx;
		// Empty or null IDs are replaced with placeholders, so the token always has both fields.
		this.AppID = TextUtils.isEmpty(inappid) ? "EMPTYAPPID" : inappid;
		this.UDID = TextUtils.isEmpty(inudid) ? "EMPTYUDID" : inudid;
		this.handle = handle;
		
    	// The IDs are inserted without JSON escaping, so a quote in either ID makes the token
    	// invalid JSON.
    	this.AppToken = "{ \"UID\": \"" + this.UDID + "\", \"APPID\":\"" + this.AppID + "\"}";		
    	Log.v("KeysAndroid", "App Token:" + this.AppToken);
    	
    	this.AppTokenBase64 = Base64.encodeBytes(this.AppToken.getBytes());
    	Log.v("KeysAndroid", "Encoded Token:" + this.AppTokenBase64);
		
	}
	
	public String getAppToken(){
		return this.AppToken;
	}
	
	public String getAppTokenBase64(){
		return this.AppTokenBase64;
	}
	
	public void startRotation(){
		if (timer == null) {
			Log.v("KeysAndroid", "GOT HERE");
			this.timer = new Timer();
		}
		else
		{
			// The old timer is cancelled before a new one is created, so no earlier scheduled
			// fetch keeps running alongside the new rotation.
			timer.cancel();
			timer.purge();
			timer = new Timer();
		}

		// The first fetch runs synchronously on the calling thread, including the network calls.
		// Later fetches run on the timer thread.
		this.fetchNext();	
	}
	
	public void stopRotation(){
		// This throws NullPointerException if rotation was never started or was already stopped.
		timer.cancel();
		timer.purge();
		timer = null;
	}
	
	
	/**
	 * @return An intent that opens the current ad's destination URL, or null if there is none; the consuming activity handles it.
	 */
	public Intent click(){
		Intent browserIntent = null;
		if(!TextUtils.isEmpty(this.cDestinationURL)){
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.cDestinationURL));
		}
		return browserIntent;
	}

	/*
	 * Notifies the handler that no ad is available.
	 */
	private void adsnotavailable(){
		this.handle.sendEmptyMessage(0);
	}
	
	private void fetchNext() {
		// The timer this fetch runs for; after a stop or a new start it no longer matches the field.
		Timer owner = this.timer;
		/* Using the app token, fetch the media URL, display time and link details. */
		HttpClient httpclient = new DefaultHttpClient();
		// The request URL is the getadservice string resource with the Base64 token appended
		// directly, so that resource must end where the token belongs. The token is not
		// URL-encoded, so '+', '/' or '=' in it are sent as they are.
		HttpGet request = new HttpGet( ctx.getString(R.string.getadservice) + this.AppTokenBase64);

		String result = "";
		ResponseHandler <String> responseHandler = new BasicResponseHandler();
		
		try {
			// Any HTTP or network failure leaves result empty, so the handler is told that no ad
			// is available and no other fetch is scheduled, which ends rotation.
			result = httpclient.execute(request, responseHandler);
		} catch (HttpResponseException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		httpclient.getConnectionManager().shutdown();
		
		Log.v("KeysAndroid", TextUtils.isEmpty(result) ? "Result Null, no interwebs" : result);

		/* Is there a result available to continue processing? */		
		if(!TextUtils.isEmpty(result)){

			try{
				//Parse the returned result and pull out success, media path, display time and destination URL
				JSONObject resJSONObj = new JSONObject(result);
				if(resJSONObj.getBoolean("success"))
				{
					String mediaURL = resJSONObj.getString("media");
					int displayTime = resJSONObj.getInt("displayTime");
					// The destination is stored before the media loads, so click() can return the
					// new URL even if the media fetch then fails.
					cDestinationURL = resJSONObj.getString("destinationURL");
					
					Log.v("KeysAndroid", "mediaURL: " + (TextUtils.isEmpty(mediaURL) ? "EMPTY" : mediaURL));
					Log.v("KeysAndroid", "displyaTime: " + displayTime);
					
					//Fetch the remote media at the URL given in the response.
					InputStream is = (InputStream) new URL(mediaURL).getContent();
					Drawable dImg = Drawable.createFromStream(is, "src");
					is.close();
					
					//Get a Message to notify the UI that we have an ad loaded and ready
					Message m = new Message();
					// obj carries the Drawable. The no-ad message uses what = 0.
					m.what = AD_AVAILABLE;
					m.obj = dImg;
					m.setTarget(this.handle);
					m.sendToTarget();

					//When we need to make the next call.
					Calendar calendar = Calendar.getInstance();
					// displayTime is in seconds, e.g. 30 schedules the next fetch 30 seconds from
					// now.
					calendar.add(Calendar.SECOND, displayTime);
					Date d = calendar.getTime();

					try {
						if(owner != null && owner == this.timer){
							owner.purge();
							// The next fetch is scheduled only after a successful ad and only
							// while this fetch's timer is still the current one. After stopRotation
							// or another startRotation, this chain ends here.
							owner.schedule(new TimerTask(){
								public void run() {
									fetchNext();} 
							}, d);
						}
					} catch (Throwable t) {
						Log.e("KeysAndroid", "Ad timer failed.", t);
					}
					
				}else{
					//Ad retrieval failed. Act accordingly.
					adsnotavailable();
					Log.v("KeysAndroid", "Retrieving the ad was not successful." + result);
				}
			}
			catch(JSONException je){
				je.printStackTrace();
				adsnotavailable();
			}
			catch(MalformedURLException mue){
				mue.printStackTrace();
				adsnotavailable();
			}
			catch(IOException ioe){
				ioe.printStackTrace();
				adsnotavailable();
			}
		}else{
			adsnotavailable();
		}
	}
}

/*
 * Sends one form-encoded HTTP POST on a background thread and reports the parsed response to a
 * ConnectionListener. register stores the path and a single form field called values, then starts
 * a thread whose run posts to Holder.serviceUrl plus that path. The response must be a JSON object
 * with a docs array, which goes to connectionSuccessful. Any exception along the way, including a
 * non-JSON body or a missing docs key, leads to connectionFailed. Both callbacks run on the worker
 * thread.
 */
package in.torlaren.mankindmedisurf;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class postRequest implements Runnable{
	String _url="";
	private int indicator;
	 InputStream inputStream;
	 List pairs;
	 Build.VERSION version = new Build.VERSION();
	 ConnectionListener connectionListener;
	 
	 public postRequest(int indicator,ConnectionListener listener) {
	  this.indicator=indicator;
	  connectionListener=listener;
	 }
	 
	 public void openConnection() {      
	  Thread t =new Thread(this);  
	  t.start();   
	 }
	 /**
	  * run reads _url and pairs, so overlapping calls on one instance would overwrite each other's
	  * values.
	  */
	 public void register(String messageStr,String url) {
	  _url=url;
	  pairs = new ArrayList<NameValuePair>();
	  System.out.println("values"+messageStr);
	  pairs.add(new BasicNameValuePair("values", messageStr)); 
	  openConnection();
	 }

	 @SuppressLint("NewApi")
	 @Override
	 public void run() {
	  try{
	   HttpClient client = new DefaultHttpClient();
	   HttpPost httpPost = new HttpPost(Holder.serviceUrl+_url);        
	   System.out.println("url is"+Holder.serviceUrl+_url);
	   httpPost.setEntity(new UrlEncodedFormEntity(pairs));
	   System.out.println("point 1");   
	   HttpResponse response = client.execute(httpPost);
	   HttpEntity httpEntity = response.getEntity();    
	   this.inputStream = httpEntity.getContent();      
	            
	   System.err.println("point 2");
	   
	   // Lines are joined without separators, which still parses as JSON; the state value is only
	   // read and printed.
	   JSONObject json = new JSONObject(getStringFromInputStream(inputStream));
	   checkLoginStatus(json);
	   JSONArray records = json.getJSONArray("docs");
	   System.out.println(" inside docs");
	   connectionListener.connectionSuccessful(records);
	  } catch (Exception e) {
	   System.out.println("error is because"+e);
	   connectionListener.connectionFailed();
	  }

	 }
	 
	 private static String getStringFromInputStream(InputStream is) {
			 
			  BufferedReader br = null;
			  StringBuilder sb = new StringBuilder();
			   
			  String line;
			  
				  try {
					   
					  br = new BufferedReader(new InputStreamReader(is));
					  while ((line = br.readLine()) != null) {
						   sb.append(line);
					  }
				  
				 } catch (IOException e) {
					 e.printStackTrace();
				 } finally {
					  if (br != null) {
						   try {
							    br.close();
						   } catch (IOException e) {
						    e.printStackTrace();
						   }
					  }
				  }
				 return sb.toString();
		 
		 }
	 /**
	  * Returns the state value as a string, or an empty string when the key is missing.
	  */
	 private String checkLoginStatus(JSONObject json){
		   
		   String status="";
		   try {
		     status = json.getString("state");
		    System.out.println("JSON state"+json.get("state").toString());
		   
		    
		   } 
		   catch (JSONException e) {
		    e.printStackTrace();
		   }
		   return status;
		  }

}

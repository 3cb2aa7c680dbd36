/*
 * Shows network status and fetches a text page from a records server, sending the device name as
 * the mobil query parameter. onCreate shows connectivity, builds and URL-encodes the device name,
 * then starts HttpAsyncTask. Its background step calls GET, and the result goes into an EditText
 * on the UI thread. The base address comes from the butinet.records system property, with a
 * built-in default.
 */
package com.melmelor.butinet;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Http_Records extends Activity {
    EditText etResponse;
    TextView tvIsConnected;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.http);
		 
        etResponse = (EditText) findViewById(R.id.etResponse);
        tvIsConnected = (TextView) findViewById(R.id.tvIsConnected);
 
        // check if you are connected or not
        if(isConnected()){
            tvIsConnected.setBackgroundColor(0xFF00CC00);
            tvIsConnected.setText("You are conncted");
        }
        else{
            tvIsConnected.setText("You are NOT conncted");
        }
		String device_name=getDeviceName();
		// If encoding fails, the raw name is used.
		try {
			device_name = URLEncoder.encode(device_name,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        // call AsynTask to perform network operation on separate thread
        new HttpAsyncTask().execute(System.getProperty("butinet.records", "http://www.records.example")+"/at/index.php?mobil="+device_name);
    }
 
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
 
            // Runs off the main thread, since Android does not allow network calls on it.
            return GET(urls[0]);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so views can be updated here; an empty result still shows the
            // toast.
            Toast.makeText(getBaseContext(), "Received!", Toast.LENGTH_LONG).show();
            etResponse.setText(result);
        }
    }
 
    /**
     * Any failure is logged and returns "".
     */
    public static String GET(String url){
        InputStream inputStream = null;
        String result = "";
        try {
 
            // open a connection to the given URL
			HttpURLConnection httpClient = (HttpURLConnection) new URL(url).openConnection();
 
            // make GET request to the given URL
            inputStream = new BufferedInputStream(httpClient.getInputStream());
 
            // convert inputstream to string
            result = convertInputStreamToString(inputStream);
 
        } catch (Exception e) {
            // String.valueOf keeps the log call working when the exception has no message.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }
 
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // Decodes with the platform's default charset.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // Line breaks are dropped, so lines are joined with nothing between them.
        // The stream is closed even if a read throws.
        try {
            while((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;
 
    }
 
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;    
    }
	
	
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker: "Acme" with model "Acme X1" gives "Acme X1", and "Acme" with
		// model "X1" also gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	private String capitalize(String s) {
		// Only the first character changes: "acme" becomes "Acme", and null or empty input gives
		// "".
		if (s == null ||
			s.length() == 0) {
		return "";
	}
	char first = s.charAt(0);
	if (Character.isUpperCase(first)) {
		return s;
	} else {
		return Character.toUpperCase(first) + s.substring(1);
	}
} 

	
}

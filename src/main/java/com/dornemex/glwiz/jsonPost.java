/*
 * Sends one JSON POST on a background thread and returns the reply to onPostSuccess on the main
 * thread. doInBackground writes the body as UTF-8, checks the status and reads the whole body.
 * onPostExecute passes the result, together with the same parameters, to the listener.
 */
package com.dornemex.glwiz;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs oParams.oJSON to oParams.strURL and hands the response body to the listener on the main
 * thread. A server that can't be reached, or answers with an error status, gives
 * {"Error":"Could not connect to server: <reason>"} instead.
 */
public class jsonPost extends AsyncTask<jsonPostParams, Void, String>
{
    private onPostSuccess mListener;
    private jsonPostParams mParams;

    public jsonPost(onPostSuccess listener)
    {
        mListener = listener;
    }

    @Override
    protected String doInBackground(jsonPostParams... params)
    {
        // Only the first parameter object is used; it is kept so onPostExecute can pass it back.
        mParams = params[0];
        HttpURLConnection oConn = null;
        try
        {
            oConn = (HttpURLConnection) new URL(mParams.strURL).openConnection();
            // A single timeout in milliseconds bounds both connecting and each read.
            oConn.setConnectTimeout(mParams.intTimeout);
            oConn.setReadTimeout(mParams.intTimeout);
            oConn.setRequestMethod("POST");
            oConn.setDoOutput(true);
            oConn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream oOut = oConn.getOutputStream();
            oOut.write(mParams.oJSON.toString().getBytes("UTF-8"));
            oOut.close();

            int intStatus = oConn.getResponseCode();
            // A non-2xx status is sent to the catch block; for example, a 404 puts "HTTP 404" into
            // the Error text.
            if (intStatus < 200 || intStatus > 299) throw new Exception("HTTP " + intStatus);

            InputStream oIn = oConn.getInputStream();
            ByteArrayOutputStream oBody = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int numRead;
            while ((numRead = oIn.read(buf)) != -1) oBody.write(buf, 0, numRead);
            oIn.close();
            return oBody.toString("UTF-8");
        }
        catch (Exception e)
        {
            try {
                return new JSONObject().put("Error", "Could not connect to server: " + e).toString();
            } catch (Exception ex) { return "{}"; }
        }
        finally
        {
            // Runs on success and on failure alike.
            if (oConn != null) oConn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String strResult)
    {
        // Called for every outcome; the listener tells errors apart by the Error key.
        mListener.onPostSuccess(strResult, mParams);
    }
}

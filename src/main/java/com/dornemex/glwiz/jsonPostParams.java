/*
 * Holds the timeout, URL, JSON body and callback method names for one post request.
 */
package com.dornemex.glwiz;

import org.json.JSONObject;

final public class jsonPostParams
{
    public int intTimeout = 15000;
    public String strURL = "";
    public JSONObject oJSON = new JSONObject();
    public String onSuccess = "";
    public String onSuccessJava = "";
    public String onError = "";

    /**
     * Fills onSuccessJava only; onSuccess and onError stay empty.
     */
    jsonPostParams(int Timeout, String URL, JSONObject json, String ResultMethod)
    {
        intTimeout = Timeout;
        strURL = URL;
        oJSON = json;
        onSuccessJava = ResultMethod;
    }



    /**
     * Fills onSuccess and onError; onSuccessJava stays empty.
     */
    jsonPostParams(int Timeout, String URL, JSONObject json, String ResultMethod, String ErrorMethod)
    {
        intTimeout = Timeout;
        strURL = URL;
        oJSON = json;
        onSuccess = ResultMethod;
        onError = ErrorMethod;
    }

}

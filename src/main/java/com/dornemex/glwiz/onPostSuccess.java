/*
 * Callback type taking a result string plus its jsonPostParams.
 */
package com.dornemex.glwiz;

public interface onPostSuccess
{
    public  void onPostSuccess(String strResult, jsonPostParams oParams);
}

package com.dornemex.glwiz;

import android.telephony.PhoneStateListener;

/**
 * Abstract phone-state listener whose call-state callback ignores every state; subclasses may
 * override it.
 */
public abstract class MyPhoneStateListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state,String incomingNumber){
        switch(state){
            default:
                return;
        } 
    }

}

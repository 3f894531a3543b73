/*
 * Base for the extension's functions: subclasses implement invoke, which may throw any Throwable.
 * call catches everything, logs it, and returns the string "null" as an FREObject instead, so
 * errors do not reach the runtime.
 */
package com.meltavex.gameskit.renren;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public abstract class RenRenGamesKitFunction implements FREFunction{  
    abstract public FREObject invoke(FREContext context,  
            FREObject[] passedArgs) throws Throwable;  
  
    @Override
    public FREObject call(FREContext context, FREObject[] args) {  
        FREObject result = null;  
        try{  
            result = invoke(context, args);  
        } catch (Throwable e) {  
            Log.e("Unhandled exception", e.toString());  
            try {  
                // If even this fails on the wrong thread, call returns Java null.
                result = FREObject.newObject("null");  
            } catch (FREWrongThreadException wte) {  
                wte.printStackTrace();  
            }  
        }  
        return result;  
    }  
}

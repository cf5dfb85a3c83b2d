/*
 * Loads the game sounds on a background thread: loadInBackground creates the app's SoundManager
 * and registers every raw resource named in the sounds_res array, keyed by its array index. The
 * returned string only marks completion. isLoaded makes a later start redeliver that string
 * without reloading, while reset or cancellation clears the flag so the next start loads again.
 */
package ua.garsarex.memory;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public class AsyncLoader extends AsyncTaskLoader<String> {
  final static String TAG = "AsyncLoader";
  boolean isLoaded = false;
  
  Context mContext;
 
  public AsyncLoader(Context context) {
    super(context);
    mContext = context;
  }


  public String loadInBackground() {
	  	
	SoundApp.getAppInstance().createSoundManager(mContext);
	  
	SoundManager sManager = SoundApp.getAppInstance().getSoundManager();  
	    
	String[] soundsArray = mContext.getResources().getStringArray(R.array.sounds_res);
	    
	for (int i = 0; i < soundsArray.length; i++) {		
		// A name with no matching raw resource resolves to id 0, which is still added under its
		// index.
		sManager.addSound(i, mContext.getResources().getIdentifier(soundsArray[i], "raw", mContext.getPackageName())); 			    
	}
    
	isLoaded = true;
	
    return "Sounds has Added";
  }

  protected void onStartLoading() {
    if (isLoaded) {
      // If the data has already been loaded once, deliver immediately
      deliverResult("Sounds has Added");
    }
    else {
      // Otherwise launch the loader for background activities
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
      super.onStopLoading();
  }
 
  @Override
  protected void onReset() {
      super.onReset();
      isLoaded = false;
  }

  // Delivers the data to registered listener
  @Override
  public void deliverResult(String data) {
      super.deliverResult(data);
  }

  // Handles cancelled requests
  @Override
  public void onCanceled(String data) {
      super.onCanceled(data);
      isLoaded = false;
 }
}

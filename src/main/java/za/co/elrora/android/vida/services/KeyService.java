/*
 * Started service that fetches the user's key on a background thread and stops itself once the
 * call returns, leaving the result unused here.
 */
package za.co.elrora.android.vida.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.UserKeyResponse;

public class KeyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
				new AsyncTask<String, Integer, UserKeyResponse>() {
	
					@Override
					protected UserKeyResponse doInBackground(String... params) {
						return getVidaApplication().getApiManager().getKey();
					}
					
					@Override
					protected void onPostExecute(UserKeyResponse model) {
						super.onPostExecute(model);
						stopSelf();
					}
				}.execute();
		// Returns at once while the fetch runs in the background.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private VidaApplication getVidaApplication() {
		return (VidaApplication) getApplication();
	}

}

/*
 * Started service that calls loginWithSession on a background thread and stops itself after it
 * returns, leaving the response unused here.
 */
package za.co.elrora.android.vida.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.UserSessionResponse;

public class LoyaltyUpdate extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AsyncTask<String, Integer, UserSessionResponse>() {
			
			@Override
			protected UserSessionResponse doInBackground(String... args) {
				return ((VidaApplication)getApplication())
						.getApiManager()
						.loginWithSession();
			}
			
			@Override
			protected void onPostExecute(UserSessionResponse result) {
				super.onPostExecute(result);
				// Runs on the main thread once the login call has returned.
				stopSelf();
			}
			
		}.execute();
		return super.onStartCommand(intent, flags, startId);
	}
}

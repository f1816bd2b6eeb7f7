/*
 * Started service that refreshes stores, vouchers, messages, transactions and gifts in that order
 * on a background thread, then stops itself.
 */
package za.co.elrora.android.vida.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import za.co.elrora.android.vida.model.VidaApplication;

public class DataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients can only start this service, not bind to it.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... params) {
						getVidaApplication().getApiManager().updateStores();
						getVidaApplication().getApiManager().getVouchers();
						getVidaApplication().getApiManager().getMessages();
						getVidaApplication().getApiManager().getTransactions();
						getVidaApplication().getApiManager().getGifts();
						return null;
					}
					
					@Override
					protected void onPostExecute(String model) {
						super.onPostExecute(model);
						// Runs on the main thread after all five refresh calls have returned.
						stopSelf();
					}
				}.execute();
				
		// Returns before the background work finishes, passing on the base class's restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private VidaApplication getVidaApplication() {
		return (VidaApplication) getApplication();
	}
}

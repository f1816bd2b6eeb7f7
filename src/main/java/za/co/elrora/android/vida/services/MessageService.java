/*
 * Started service that, on a background thread, either updates the message passed as a
 * serializable extra or deletes one by its id extra, then stops itself.
 */
package za.co.elrora.android.vida.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.GenericResponse;
import za.co.elrora.android.vida.model.dto.VidaMessage;

public class MessageService extends Service {


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
			// A MESSAGE extra takes precedence: when both extras are present, only the update
			// runs.
			if(intent != null && intent.hasExtra("MESSAGE")) {
				new AsyncTask<String, Integer, GenericResponse>() {
					@Override
					protected GenericResponse doInBackground(String... params) {
						return getVidaApplication().getApiManager().updateMessage((VidaMessage)intent.getSerializableExtra("MESSAGE"));
					}
					
					@Override
					protected void onPostExecute(GenericResponse model) {
						super.onPostExecute(model);
						// stopSelf() with no id ends the service regardless of any later start
						// request.
						stopSelf();
					}
				}.execute();
			} else if (intent != null && intent.hasExtra("MESSAGE_ID")){
				new AsyncTask<String, Integer, GenericResponse>() {
					@Override
					protected GenericResponse doInBackground(String... params) {
						return getVidaApplication().getApiManager().deleteMessage(intent.getLongExtra("MESSAGE_ID", 0L));
					}
					
					@Override
					protected void onPostExecute(GenericResponse model) {
						super.onPostExecute(model);
						stopSelf();
					}
				}.execute();
			} else {
				// A null intent, or one with neither extra, ends this start request at once, and
				// the service stops only if no newer start has arrived.
				stopSelf(startId);
			}
				
		// Returns before any background call finishes.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private VidaApplication getVidaApplication() {
		return (VidaApplication) getApplication();
	}
}

/*
 * Runs one-time-PIN verification for a user passed in the intent under "User", hosting an
 * OtpFragment in the content view and reacting to its listener callbacks. A resend request calls
 * requestOtp in the background and reports the outcome in the fragment. An entered code is
 * verified first, and only an HTTP 200 result chains a second task that logs in with the user's
 * stored credentials. A successful login saves the mobile number, starts DataService, opens
 * HomeActivity with the overlay flag and finishes. Each task shows a progress message in
 * onPreExecute, and every non-200 response shows the server's message as an error.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.net.HttpURLConnection;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.login.LoginInterface;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.GenericResponse;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.model.dto.UserSessionResponse;
import za.co.elrora.android.vida.services.DataService;
import za.co.elrora.verification.fragments.OtpFragment;

public class OtpActivity extends Activity
{
	private User user;
	/**
	 * Created in onCreate and used from every task callback, so all progress and result messages
	 * go through this one fragment.
	 */
	private OtpFragment otpFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		user = (User) getIntent().getExtras().getSerializable("User");
		otpFragment = new OtpFragment();

		Bundle hintArgs = new Bundle();
		// The hint text is put in the fragment's arguments under "HINT" before the fragment is
		// attached.
		hintArgs.putString("HINT", getString(R.string.inf006));
		otpFragment.setArguments(hintArgs);
		otpFragment.setListener(new OtpFragment.OtpListener()
		{
			@Override
			public void onReady()
			{
			}

			@Override
			public void onResendRequested()
			{
				// doInBackground runs on a worker thread and only makes the network call; the
				// fragment is touched only in onPreExecute and onResendResult, which run on the UI
				// thread.
				new AsyncTask<String, Void, GenericResponse>()
				{
					@Override
					protected GenericResponse doInBackground(String... params)
					{
						return resendOtp(params);
					}

					@Override
					protected void onPostExecute(GenericResponse genericResponse)
					{
						onResendResult(genericResponse);
					}

					@Override
					protected void onPreExecute()
					{
						otpFragment.showProgress(getString(R.string.resending_otp), R.style.OtpFragmentInfo_Network);
					}

					protected void onResendResult(GenericResponse genericResponse)
					{
						// Only HTTP 200 counts as a successful resend; any other code shows the
						// message carried in the response.
						if (genericResponse.response.httpCode == HttpURLConnection.HTTP_OK){
							otpFragment.showMessage(getString(R.string.inf007), R.style.OtpFragmentInfo_Success);
						}
						else{
							otpFragment.showMessage(genericResponse.response.message, R.style.OtpFragmentInfo_Error);
						}
					}

					protected GenericResponse resendOtp(String... params)
					{
						return getVidaApplication().getApiManager().sendOtp(user);
					}
				}.execute();
			}

			@Override
			public void onCodeEntered(final String code)
			{
				// code is final so the anonymous task can capture it; the task's params stay empty
				// because execute is called with no arguments.
				new AsyncTask<String, Void, GenericResponse>()
				{
					@Override
					protected GenericResponse doInBackground(String... params)
					{
						return verifyOtp(params);
					}

					@Override
					protected void onPostExecute(GenericResponse genericResponse)
					{
						onVerifyResult(genericResponse);
					}

					@Override
					protected void onPreExecute()
					{
						otpFragment.showProgress(getString(R.string.verifying_otp), R.style.OtpFragmentInfo_Network);
					}

					protected GenericResponse verifyOtp(String... params)
					{
						return getVidaApplication().getApiManager().getOtp(user, code);
					}

					protected void onVerifyResult(GenericResponse response)
					{
						// The login task is started from onPostExecute on the UI thread, so login
						// always follows a completed verification.
						if (response.response.httpCode == HttpURLConnection.HTTP_OK){
							// OTP accepted, log the user in
							new AsyncTask<String, Void, UserSessionResponse>()
							{
								@Override
								protected UserSessionResponse doInBackground(String... params)
								{
									return logIn(params);
								}

								@Override
								protected void onPostExecute(UserSessionResponse userSessionResponse)
								{
									onLoginResult(userSessionResponse);
								}

								@Override
								protected void onPreExecute()
								{
									otpFragment.showProgress(getString(R.string.logging_in), R.style.OtpFragmentInfo_Network);
								}

								protected UserSessionResponse logIn(String... params)
								{
									// Logs in with the mobile number and password carried on the
									// User from the intent, not with the OTP code.
									return getVidaApplication().getApiManager().loginWithPassword(user.mobileNumber, user.password);
								}

								protected void onLoginResult(final UserSessionResponse userSessionResponse)
								{
									if (userSessionResponse.response.httpCode == HttpURLConnection.HTTP_OK){
										// The mobile number is stored and DataService started
										// before HomeActivity is opened and this activity
										// finishes.
										getVidaApplication().getUserStore().setUserName(user.mobileNumber);
										startService(new Intent(OtpActivity.this, DataService.class));
										Intent intent = new Intent(OtpActivity.this, HomeActivity.class);
										intent.putExtra("SHOW_OVERLAY", true);
										startActivity(intent);
										finish();
									}
									else{
										otpFragment.showMessage(userSessionResponse.response.message, R.style.OtpFragmentInfo_Error);
									}
								}
							}.execute();
						}
						else{
							otpFragment.showMessage(response.response.message, R.style.OtpFragmentInfo_Error);
						}
					}
				}.execute();

			}

			@Override
			public void onInvalidCode(TextView field)
			{
				// Shows the validation error on the field the fragment passes in; no network call
				// is made.
				field.setError(getString(R.string.otp_error));
			}
		});

		// The fragment is added to android.R.id.content under the tag "OtpFragment", so this
		// activity sets no layout of its own.
		getFragmentManager().beginTransaction().add(android.R.id.content, otpFragment, "OtpFragment").commit();
	}

	private VidaApplication getVidaApplication()
	{
		return (VidaApplication) getApplication();
	}

	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(this, LogInActivity.class);
		// Back leaves the flow for LogInActivity with a new LoginInterface extra and finishes, so
		// this screen is not kept on the stack.
		intent.putExtra("LOGIN_INTERFACE", new LoginInterface());
		startActivity(intent);
		finish();
	}
}

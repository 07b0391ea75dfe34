/*
 * Runs the account-activation screen: it reads the user's details from the launching intent and at
 * once starts a chain of server requests through WebServiceFetchCmob, whose replies all come back
 * to onResponse. Six one-character boxes move focus forward as they fill, and verifyOTP joins them
 * into the code it sends. The static currentAction string picks how each reply is handled, and
 * uniqueId, taken from a successful sendUserOtp reply, is what resend and activation send back to
 * the server. A reply with wsErrorFlag 75 opens Main whatever the action, and the resend button
 * stays locked for five seconds after the screen opens and after each successful resend.
 */
package com.mobile.kseb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Last step of registration. Requests run as a chain (getUserSig, then sendUserOtp, then
 * validateUser), and verifyOTP sends activateUser. Each request's callback sets currentAction to
 * the action it answers before onResponse reads it.
 */
public class userActivate extends AppCompatActivity implements ResponseCallback {

	/**
	 * Singleton, initialised with the application context; most request paths write the auth and
	 * url keys into it before executing.
	 */
	SessionManager session;
	/**
	 * Static, so one value is shared by every instance of this screen. Each reply sets it through
	 * replyTo, and onResponse dispatches the reply on it.
	 */
	private static String currentAction="activateUser";
	/**
	 * One box per OTP digit, filled left to right; each of the first five moves focus to the next
	 * once it holds text.
	 */
	TextInputEditText otpInput1, otpInput2, otpInput3,otpInput4,otpInput5,otpInput6;
	TextView messageText;
	String deviceId;
	Button resendButton;
	/**
	 * Filled from intent extras; a missing key makes getString return null, which replaces the
	 * empty default. uniqueId stays empty until a sendUserOtp reply succeeds, and reSendOTP uses
	 * that emptiness to restart the chain.
	 */
	String mobile = "", email = "", uniqueId = "",otp ="",userId = "",userName="";
	/**
	 * Labels shown under the progress bar's three states.
	 */
	String[] stepTitles = {"Consumer", "Personal", "Activation"};

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back alone never closes the screen; only the Yes
		// button finishes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("KSEB");
		// setCancelable(false) keeps the dialog open on back or outside taps, forcing a Yes or No
		// choice.
		alertDialogBuilder.setMessage("User activation still pending!Are you sure you want to Exit? ")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int id)
					{
						userActivate.this.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int id)
					{
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	@SuppressLint("HardwareIds")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp_verify);
		deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		session = SessionManager.getInstance();
		session.init(getApplicationContext());

		resendButton = (Button) findViewById(R.id.resend);
		// Resend is locked for 5000 ms; the timer fires on its own thread, so re-enabling the
		// button has to go through runOnUiThread.
		resendButton.setEnabled(false);
		Timer buttonTimer = new Timer();
		buttonTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling after the single run ends the timer's background thread.
				buttonTimer.cancel();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						resendButton.setEnabled(true);
					}
				});
			}
		}, 5000);


		Bundle bData = getIntent().getExtras();
		if (bData != null) {
			mobile = bData.getString("mobile");
			userId = bData.getString("userId");
			email = bData.getString("emailId");
			userName = bData.getString("userName");
		}

		StateProgressBar stateProgressBar = findViewById(R.id.your_state_progress_bar_id);
		stateProgressBar.setStateDescriptionData(stepTitles);

		otpInput1 = findViewById(R.id.otp1);
		otpInput2 = findViewById(R.id.otp2);
		otpInput3 = findViewById(R.id.otp3);
		otpInput4 = findViewById(R.id.otp4);
		otpInput5 = findViewById(R.id.otp5);
		otpInput6 = findViewById(R.id.otp6);
		messageText =  (TextView) findViewById(R.id.txtMsg);
		try {
			session = SessionManager.getInstance();
			session.init(getApplicationContext());
			// Every request on this screen expects auth 0 and url auth/ in the session; the same
			// pair is written again by sendEmail, requestUserSig, verifyOTP and the sendUserOtp
			// branch.
			session.put("auth", "0");
			session.put("url", "auth/");
			JSONObject req = new JSONObject();
			req.put("userId", userId);
			req.put("mobile", mobile);
			WebServiceFetchCmob wsFetchutil = new WebServiceFetchCmob();
			// Set before execute and again by the replyTo callback when the answer arrives, so the
			// reply is routed as getUserSig even if another request changed the field meanwhile.
			currentAction = "getUserSig";
			wsFetchutil.taskName = "getUserSig";
			wsFetchutil.callback = replyTo("getUserSig");
			wsFetchutil.execute(req);
		} catch (Exception e) {
			// A failure here means the chain never starts; the user sees the alert and stays on
			// this screen.
			AlertHelper alertHelper = new AlertHelper();
			alertHelper.showAlert(this, "Connection Error",
					" Cannot Connect to Server");
		}
		// Both onTextChanged and afterTextChanged move focus forward; deleting a character leaves
		// length 0, so focus never moves back. Box six has no watcher, so focus stays there.
		otpInput1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					otpInput2.setFocusable(true);
					otpInput2.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					otpInput2.setFocusable(true);
					otpInput2.requestFocus();
				}
			}
		});

		otpInput2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					otpInput3.setFocusable(true);
					otpInput3.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					otpInput3.setFocusable(true);
					otpInput3.requestFocus();
				}
			}
		});

		otpInput3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					otpInput4.setFocusable(true);
					otpInput4.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					otpInput4.setFocusable(true);
					otpInput4.requestFocus();
				}
			}
		});

		otpInput4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					otpInput5.setFocusable(true);
					otpInput5.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					otpInput5.setFocusable(true);
					otpInput5.requestFocus();
				}
			}
		});

		otpInput5.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					otpInput6.setFocusable(true);
					otpInput6.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0) {
					otpInput6.setFocusable(true);
					otpInput6.requestFocus();
				}
			}
		});
	}

	/**
	 * With no uniqueId yet, resend falls back to sendUserOtp, whose success also fires
	 * validateUser; otherwise it asks for a new code for the known uniqueId.
	 */
	public void reSendOTP(View view){
		try {

			if(TextUtils.isEmpty(uniqueId)){
				requestUserSig();
			}else{
				JSONObject req = new JSONObject();
				req.put("userId", userId);
				req.put("uniqueId", uniqueId);
				WebServiceFetchCmob wsFetchutil = new WebServiceFetchCmob();
				// This path writes no session keys and relies on the auth and url values left by
				// earlier requests.
				currentAction = "resendOtp";
				wsFetchutil.taskName = "resendOtp";
				wsFetchutil.callback = replyTo("resendOtp");
				wsFetchutil.execute(req);

			}


		} catch (Exception e) {
			DialogHelper aHelper = new DialogHelper();
			aHelper.showWarning(this,
					"Connection Error: Cannot Connect to Server");

		}
	}

	/**
	 * Sends validateUser on its own; success only reveals the txtMail view and leaves uniqueId
	 * untouched.
	 */
	public void sendEmail(View view){
		try {
			session.put("auth", "0");
			session.put("url", "auth/");
			JSONObject req = new JSONObject();
			req.put("userId",userId);
			req.put("email", email);
			req.put("firstName", userName);
			WebServiceFetchCmob wsFetchutil = new WebServiceFetchCmob();
			currentAction = "validateUser";
			wsFetchutil.taskName = "validateUser";
			wsFetchutil.callback = replyTo("validateUser");
			wsFetchutil.execute(req);
		} catch (Exception e) {
			DialogHelper aHelper = new DialogHelper();
			aHelper.showWarning(this,
					"Connection Error: Cannot Connect to Server");

		}
	}
	/**
	 * Sends sendUserOtp with userId and mobile; its success reply supplies uniqueId and chains
	 * validateUser.
	 */
	private void requestUserSig() {
		try {
			session.put("auth", "0");
			session.put("url", "auth/");
			JSONObject req = new JSONObject();
			req.put("userId", userId);
			req.put("mobile", mobile);
			WebServiceFetchCmob wsFetchutil = new WebServiceFetchCmob();
			currentAction = "sendUserOtp";
			wsFetchutil.taskName = "sendUserOtp";
			wsFetchutil.callback = replyTo("sendUserOtp");
			wsFetchutil.execute(req);
		} catch (Exception e) {
			DialogHelper aHelper = new DialogHelper();
			aHelper.showWarning(this,
					"Connection Error: Cannot Connect to Server");

		}
	}
	public void verifyOTP(View view){
		try {
			// Every box must hold text; box five also gets a null check. Any empty box shows
			// Invalid Otp and sends nothing.
			if(otpInput1.getText().length()==0||otpInput2.getText().length()==0||otpInput3.getText().length()==0||otpInput4.getText().length()==0||otpInput5.getText()==null||otpInput5.getText().length()==0||otpInput6.getText().length()==0) {
				DialogHelper aHelper = new DialogHelper();
				aHelper.showWarning(this, "Invalid Otp");
			}else {
				StringBuilder stringBuilder = new StringBuilder();

				// Append the six EditText values
				stringBuilder
						.append(otpInput1.getText().toString())
						.append(otpInput2.getText().toString())
						.append(otpInput3.getText().toString())
						.append(otpInput4.getText().toString())
						.append(otpInput5.getText().toString())
						.append(otpInput6.getText().toString());

				// Boxes holding 1,2,3,4,5,6 give otp "123456"; a box holding several characters
				// adds all of them.
				otp = stringBuilder.toString();

				session.put("auth", "0");
				session.put("url", "auth/");
				JSONObject req = new JSONObject();
				// uniqueId is sent as it stands, empty if no sendUserOtp reply has succeeded yet.
				req.put("uniqueId", uniqueId);
				req.put("otp", otp);
				req.put("userId", userId);

				WebServiceFetchCmob wsFetchutil = new WebServiceFetchCmob();
				currentAction = "activateUser";
				wsFetchutil.taskName = "activateUser";
				wsFetchutil.callback = replyTo("activateUser");
				wsFetchutil.execute(req);
			}

		} catch (Exception e) {
			DialogHelper aHelper = new DialogHelper();
			aHelper.showWarning(this,
					"Connection Error: Cannot Connect to Server");

		}
	}

	/** A callback that hands the reply to onResponse as the answer to the action. */
	private ResponseCallback replyTo(final String action) {
		return response -> {
			// Example: getUserSig is pending when the user taps resend, so the field reads
			// resendOtp; when the getUserSig reply arrives, this line restores getUserSig and
			// onResponse calls requestUserSig.
			currentAction = action;
			onResponse(response);
		};
	}

	@Override
	public void onResponse(String response) {
		try {
			// A reply missing wsErrorFlag or wsDisplayMessage throws JSONException here and lands
			// in the catch below as a connection error.
			JSONObject reader = new JSONObject(response);
			String errorFlag = reader.getString("wsErrorFlag");
			String displayMsg = reader.getString("wsDisplayMessage");

			// Checked before the action switch, so flag 75 opens Main for any action without
			// finishing this screen.
			if (errorFlag.equalsIgnoreCase("75")) {
				Intent intent = new Intent(getApplicationContext(), Main.class);
				startActivity(intent);
			} else if (errorFlag.equalsIgnoreCase("0")) {
				// An action with no matching case does nothing on success.
				switch (currentAction) {
				case "getUserSig":
					// A successful getUserSig reply is used only as the signal to send
					// sendUserOtp; its other fields are ignored.
					requestUserSig();
					break;
				case "activateUser":
					new DialogHelper().showSuccessThenNavigate(this, "User Registration is Activated", new Intent(this, Main.class));
					break;
				case "sendUserOtp":
					// Store resultData as uniqueId before chaining validateUser.
					uniqueId = reader.getString("resultData");
					try {
						session.put("auth", "0");
						session.put("url", "auth/");
						JSONObject req = new JSONObject();
						req.put("userId",userId);
						req.put("email", email);
						req.put("firstName", userName);
						WebServiceFetchCmob wsFetchutil = new WebServiceFetchCmob();
						currentAction = "validateUser";
						wsFetchutil.taskName = "validateUser";
						wsFetchutil.callback = replyTo("validateUser");
						wsFetchutil.execute(req);
					} catch (Exception e) {
						DialogHelper aHelper = new DialogHelper();
						aHelper.showWarning(this,
								"Connection Error: Cannot Connect to Server");

					}
					break;

				case "validateUser":
					// The only visible effect of a successful validateUser.
					TextView textMessage1 = (TextView) findViewById(R.id.txtMail);
					textMessage1.setVisibility(View.VISIBLE);

					break;

				case "resendOtp":
					Toast.makeText(this, "OTP Successfully Resend", Toast.LENGTH_SHORT).show();
					// Setting empty text triggers the watchers with length 0, so they move no
					// focus; focus is sent back to the first box explicitly below.
					otpInput1.setText("");
					otpInput2.setText("");
					otpInput3.setText("");
					otpInput4.setText("");
					otpInput5.setText("");
					otpInput6.setText("");

					otpInput1.setFocusable(true);
					otpInput1.requestFocus();

					// Restarts the same five-second lockout used in onCreate.
					resendButton.setEnabled(false);
					Timer buttonTimer = new Timer();
					buttonTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							buttonTimer.cancel();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									resendButton.setEnabled(true);
								}
							});
						}
					}, 5000);
					break;

				}

			} else {
				// Any flag other than 0 or 75 shows the server's message; a failed getUserSig also
				// sends the user back to RegistrationStepperActivity after the dialog.
				DialogHelper aHelper = new DialogHelper();
				// The reference comparison matches because each value assigned to currentAction
				// comes from a string literal, and equal literals share one interned object.
				if (currentAction == "getUserSig")
					aHelper.showWarningThenNavigate(this, displayMsg,
							new Intent(this, RegistrationStepperActivity.class));
				else
					aHelper.showWarning(this, displayMsg);
			}

		} catch (Exception e) {
			// Catches parse errors and exceptions from any branch above, routed the same way: back
			// to registration for getUserSig, a plain warning otherwise.
			DialogHelper aHelper = new DialogHelper();
			if (currentAction == "getUserSig")
				aHelper.showWarningThenNavigate(this, "Connection Error: Cannot Connect to Server",
						new Intent(this, RegistrationStepperActivity.class));
			else {
				aHelper.showWarning(this,
						"Connection Error: Cannot Connect to Server");
			}
		}
	}

}

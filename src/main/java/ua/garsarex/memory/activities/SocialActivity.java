/*
 * Base activity for screens that use Google Play Games: it owns the API client, a persisted
 * "google_services_on" switch, score lookup by game mode and looping highlight animations.
 * onCreate builds the client and reads the switch, forcing it off when there is no network.
 * onStart connects when the switch is on, onStop disconnects, and a failed connection launches its
 * resolution with request code 0. onActivityResult then reconnects or, for result 10001 on request
 * 0, turns the switch off for good. Scores and the current mode are read from the shared
 * "preferences" store, which these methods and the other screens use together.
 */
package ua.garsarex.memory.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import ua.garsarex.memory.R;
import ua.garsarex.memory.SoundManager;
import ua.garsarex.memory.fragments.GameDialogFragment;

public abstract class SocialActivity extends ActionBarActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String LOG_TAG = "SocialActivity";

	// identifiers for requests we send to Google Play services
	private static final int GOOGLEPLUS_REQUEST_CODE = 1001;

	// Client used to interact with Google APIs
	public GoogleApiClient mGoogleClient;

	/**
	 * Game-mode codes compared with the "game_mode" preference; ADVENTURE has a score shown by
	 * setLocalData but no branch in addScoreToLeaderboard or postScoreToNetwork.
	 */
	public static final int SIMPLE = 0;
	public static final int TIME_CHALLENGE = 1;
	public static final int LIMITED_STEPS = 2;
	public static final int REMEMBER_ALL = 3;
	public static final int ADVENTURE = 4;

	/**
	 * Mirrors the preference, but the no-network override in onCreate changes only this field and
	 * does not write back.
	 */
	public boolean GOOGLE_SERVICES_ON;

	// in case it was requested from other Activity -> may not be used
	int activityCode;

	public SoundManager sManager;
	public GameDialogFragment gameDialogFragment;
	public AnimatorSet cardsSplashAnimator;
	

	final static String chartBust_appId = "YOUR_CHARTBOOST_APP_ID";
	final static String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

	private int reward = 0;
	private int rewardCost = 50;

	private final Activity mActivity = this;
	public boolean activityFocused = true;
	
	/**
	 * mContext and mActivity both refer to this activity, so they are valid only while it lives.
	 */
	public Context mContext = this;

	private String TAG = "CB_delegate";

	// preferences fields
	private int mGameMode = 0;

	boolean mInSignInFlow = false;
	boolean mExplicitSignOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences sharedPref = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);

		// The activity registers itself as both the connection and the failure callback, so
		// onConnected, onConnectionSuspended and onConnectionFailed below receive this client's
		// events.
		mGoogleClient = new GoogleApiClient.Builder(this, this, this).addApi(
				Games.API).setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL).build();

		GOOGLE_SERVICES_ON = sharedPref.getBoolean("google_services_on", false);
		// Network state is checked only here, so a connection that appears after creation does not
		// turn services back on.
		if (!isNetworkAvailable()) {
			GOOGLE_SERVICES_ON = false;
		}
	}
	
	public int getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(int activityCode) {
		this.activityCode = activityCode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedPreferences sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		sharedPref.edit();

		// Any OK result reconnects while services are on, whatever request code produced it.
		if (resultCode == RESULT_OK && GOOGLE_SERVICES_ON) {
			mGoogleClient.connect();
		}

		// disconnection due to user's select (GooglePlayServices errors)
		if (resultCode == 10001) {
			// Request 0 is the code onConnectionFailed uses, so only results of a connection
			// resolution can switch services off here.
			if (requestCode == 0) {
				mGoogleClient.disconnect();
				googleServicesON(false);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		activityFocused = true;

		// The call is kept for its side effects: it records availability in the preferences and
		// may show an error dialog.
		if (!checkGooglePlayServices()) {
			// Google Play services are NOT available...
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityFocused = false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// if user signed in before and (may be) turned off in additional
		// options
		if (!mInSignInFlow && !mExplicitSignOut && GOOGLE_SERVICES_ON) {
			// auto sign in
			mGoogleClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The check skips disconnect when no connection was ever made.
		if (isSignedIn()) {
			mGoogleClient.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void googleServicesON(boolean state) {
		SharedPreferences sharedPref = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPref.edit();

		GOOGLE_SERVICES_ON = state;
		e.putBoolean("google_services_on", state);
		// apply() writes the preference in the background, while the field changes at once.
		e.apply();
	}

	private void toastMessage(String message) {
		// SHOW TOAST
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	public void setLocalData() {
		SharedPreferences sharedPref = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		mGameMode = sharedPref.getInt("game_mode", 0);

		// Either view may be missing from a given layout, so each is filled only if found.
		TextView score = (TextView) findViewById(R.id.score), coins = (TextView) findViewById(R.id.coins);
		if (coins != null)
			coins.setText(Integer.toString(sharedPref.getInt("coins", 0)));
		if (score != null) {

			// At most one branch matches; an unknown mode leaves the score text as it was.
			if (mGameMode == SIMPLE) {
				score.setText(Integer.toString(sharedPref.getInt("scoreSimple",
						0)));
			}
			if (mGameMode == TIME_CHALLENGE) {
				score.setText(Integer.toString(sharedPref.getInt("scoreTime",
						0)));
			}
			if (mGameMode == LIMITED_STEPS) {
				score.setText(Integer.toString(sharedPref.getInt("scoreSteps",
						0)));
			}
			if (mGameMode == REMEMBER_ALL) {
				score.setText(Integer.toString(sharedPref.getInt(
						"scoreRemember", 0)));
			}
			if (mGameMode == ADVENTURE) {
				score.setText(Integer.toString(sharedPref.getInt(
						"scoreAdventure", 0)));
			}
		}
	}

	private boolean checkGooglePlayServices() {
		boolean availibility = true;
		SharedPreferences sharedPref = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sharedPref.edit();

		// Check that Google Play services is available
		final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The result is stored under "google_services_available" on every resume, so other code
		// reads the latest state.
		if (result == ConnectionResult.SUCCESS) {
			e.putBoolean("google_services_available", true).apply();
		} else{
			e.putBoolean("google_services_available", false).apply();
			// The error dialog uses request code 8964, not 0, so its result can trigger a
			// reconnect in onActivityResult but never the switch-off branch.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, this, 8964, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.cancel();
					}
				});
			// An error that the user can't resolve gives no dialog.
			if (errorDialog != null)
				errorDialog.show();
			availibility = false;
		}
		return availibility;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true; 
		} 
		return false; 
	}

	public void addScoreToLeaderboard() {
		SharedPreferences sharedPref = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		sharedPref.edit();

		mGameMode = sharedPref.getInt("game_mode", 0);
		// Without a connection, nothing is submitted and a connection is started; since
		// onConnected is empty, the score is not sent until this method is called again.
		if (mGoogleClient.isConnected()) {
			if (mGameMode == SIMPLE) {
				Games.Leaderboards.submitScore(mGoogleClient,
						"CgkI8vLB_toWEAIQDQ",
						sharedPref.getInt("scoreSimple", 0));
			}
			if (mGameMode == TIME_CHALLENGE) {
				Games.Leaderboards.submitScore(mGoogleClient,
						"CgkI8vLB_toWEAIQDg",
						sharedPref.getInt("scoreTime", 0));
			}
			if (mGameMode == LIMITED_STEPS) {
				Games.Leaderboards.submitScore(mGoogleClient,
						"CgkI8vLB_toWEAIQDw",
						sharedPref.getInt("scoreSteps", 0));
			}
			if (mGameMode == REMEMBER_ALL) {
				Games.Leaderboards.submitScore(mGoogleClient,
						"CgkI8vLB_toWEAIQEA",
						sharedPref.getInt("scoreRemember", 0));
			}
		} else {
			mGoogleClient.connect();
		}

	}

	public boolean isSignedIn() {
		return (mGoogleClient != null && mGoogleClient.isConnected());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Attempt to reconnect
		if (GOOGLE_SERVICES_ON)
			mGoogleClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// Failures without a resolution are dropped, and the resolution runs with request code 0,
		// which onActivityResult checks.
		if (connectionResult.hasResolution()) {
			try {
				// Try launching the Intent
				connectionResult.startResolutionForResult(this, 0);
			} catch (IntentSender.SendIntentException e) {

			}
		}
	}
	
	// vk parts and googlePlus parts - to overload them
	public void buttonVk(View v) {
	}

	public void buttonGooglePlus(View v) {
	}
	
	public void cancelCardHighlighter() {
		// The card highlighter is preferred: when both exist, only the card one is hidden in a
		// single call.
		if (cardsSplashAnimator != null && findViewById(R.id.cards_highlighter) != null) {
			cardsSplashAnimator.cancel();
			findViewById(R.id.cards_highlighter).setVisibility(View.GONE);
		} else if (cardsSplashAnimator != null && findViewById(R.id.share_highlighter) != null) {
			cardsSplashAnimator.cancel();
			findViewById(R.id.share_highlighter).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the stored score for the current mode, or 0 for ADVENTURE and for any unknown mode.
	 */
	public int postScoreToNetwork() {
		int score = 0;
		SharedPreferences sharedPref = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		mGameMode = sharedPref.getInt("game_mode", 0);
		if (mGameMode == SIMPLE) {
			score = sharedPref.getInt("scoreSimple", 0);
		}
		if (mGameMode == TIME_CHALLENGE) {
			score = sharedPref.getInt("scoreTime", 0);
		}
		if (mGameMode == LIMITED_STEPS) {
			score = sharedPref.getInt("scoreSteps", 0);
		}
		if (mGameMode == REMEMBER_ALL) {
			score = sharedPref.getInt("scoreRemember", 0);
		}
		return score;
	}
	
	public AnimatorSet newHighlighter(View view, int convertedColor, int shape) {
		AnimatorSet highlighterAnimator = null;
		int drawableResId;
		int highlighterId;
		
		// shape 0 is a circle, anything else a rounded rectangle
		switch (shape) {
		case 0:
			drawableResId = R.drawable.circle;
			highlighterId = R.id.share_highlighter;
			break;
		default:
			drawableResId = R.drawable.rounded_rectangle;
			highlighterId = R.id.cards_highlighter;
			break;
		}

		if (view != null) {
			int[] openedCardCoordinates = new int[2];
			view.getLocationOnScreen(openedCardCoordinates);
			RelativeLayout root = (RelativeLayout) findViewById(R.id.content_container);
			if (root == null) {
				root = (RelativeLayout) findViewById(R.id.game_activity_container);
			}
			// Params are copied from the root's own layout params, then sized to the target view
			// so the highlighter covers it exactly.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(root.getLayoutParams());
			params.width = view.getWidth();
			params.height = view.getHeight();
			
			ImageView imageView = (ImageView) findViewById(highlighterId);
			// A circle always adds a new ImageView, while the rounded rectangle reuses one already
			// in the layout.
			if (imageView == null || shape == 0) {
				imageView = new ImageView(mContext);
				imageView.setId(highlighterId);
				root.addView(imageView, params);
			}
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(getResources().getDrawable(drawableResId));
			imageView.setColorFilter(convertedColor);
			
			// The root's own place on the screen (below an action bar) is taken off.
			int[] rootCoordinates = new int[2];
			root.getLocationOnScreen(rootCoordinates);
			// Screen coordinates are converted into the root's frame; a card at (120, 300) with
			// the root at (0, 80) puts the highlighter at (120, 220).
			imageView.setX(openedCardCoordinates[0] - rootCoordinates[0]);
			imageView.setY(openedCardCoordinates[1] - rootCoordinates[1]);
	
			// animation
			highlighterAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,R.animator.card_splash);
			highlighterAnimator.setTarget(imageView);
			// The fixed 900 ms duration and interpolator replace whatever the inflated animator
			// resource set.
			highlighterAnimator.setDuration(900);
			highlighterAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			
			highlighterAnimator.addListener(new Animator.AnimatorListener() {
				private boolean mCanceled;

				@Override
				public void onAnimationStart(Animator animation) {
				}
	
				@Override
				public void onAnimationEnd(Animator animation) {
					// Restarting on end makes the animation loop until it is cancelled or the
					// activity loses focus; once stopped by a pause, it does not restart on
					// resume.
					if (!mCanceled && activityFocused) {
						animation.start();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mCanceled = true;
				}	

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
	
			// When the activity is not focused, the set is returned unstarted and the caller must
			// start it.
			if (activityFocused)
				highlighterAnimator.start();
		}
		return highlighterAnimator;
	}
}

/*
 * A settings row that shows whether a Twitter account is linked and, when clicked, works out and
 * changes the connection in the background. The click task checks stored state: with a stored name
 * it logs out on the server; with only a token it verifies it; otherwise it starts
 * RequestTokenTask, which opens AuthDialog, whose AccessTokenTask reports to the AuthCallback
 * built here. That callback stores the token pair, verifies it, records the name and, on a first
 * login, posts an announcement. Every outcome ends in notifyChanged on the main thread, which
 * rebinds the row so onBindView reads the stored name again.
 */
package com.lanrivik.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.app.jump.R;

public class TwitterPreference extends Preference {

	// Listeners
  private ConnectionStateListener connectionStateListener = new ConnectionStateListener() {
  };

  /**
   * Kept for reading strings and preferences and for finding the main looper.
   */
  final Context context;
  
  public TwitterPreference(Context context) {
		super(context);
		this.context = context;
	}
  
  public TwitterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
  }
  
  public TwitterPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
  }

	/**
	 * Set a connection state listener
	 * @param listener the connection state listener to keep
	 */
  public void setConnectionStateListener(ConnectionStateListener listener) {
  	connectionStateListener = listener;
  }
  
  /**
   * The string at id is used as a format pattern with the title string as its one argument.
   */
  protected final String getFormattedTitle(int id) {
  	String name = context.getString(R.string.sn_twitter_title);
  	String text = context.getString(id);
  	return String.format(text, name);
  }
  
  /**
   * Use our own view for the preference
   */
  @Override
  protected void onBindView(View view) {
  	super.onBindView(view);
  	
  	TextView title = (TextView) view.findViewById(R.id.twitter_title);
  	TextView summary = (TextView) view.findViewById(R.id.twitter_summary);

  	title.setText(getFormattedTitle(R.string.sn_settings_connect_to));
  	
  	String name = TwitterHelper.getUserName(context);
  	// An empty stored name means not connected: the summary is hidden and the title gets weight 2
  	// to fill the row.
  	if (name == null || name.length() == 0) {
  		title.setText(getFormattedTitle(R.string.sn_settings_connect_to));
  		title.setGravity(Gravity.CENTER_VERTICAL);
  		summary.setVisibility(View.GONE);
  		// The cast requires the title's parent in the row layout to be a LinearLayout.
  		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
  		params.weight = 2;
  	} else {
  		title.setText(R.string.sn_settings_disconnect_from);
  		title.setGravity(Gravity.BOTTOM);
  		summary.setVisibility(View.VISIBLE);
  		summary.setText(name);
  	}
  	
  	ImageView disconnect = (ImageView) view.findViewById(R.id.twitter_settings_arrow);
  	// A fresh listener is attached on every bind, holding this bind's title and summary views.
  	disconnect.setOnClickListener(new ClearCredentialsListener(title, summary, TwitterPreference.this));
  }

  /*****************
   * AUTHENTICATING
   *****************/
  
  private void runOnMainThread(Runnable runnable) {
  	// A Handler on the main looper makes the runnable run on the UI thread even when posted from a
  	// background thread such as AccessTokenTask's.
  	Handler mainHandler = new Handler(context.getMainLooper());
  	mainHandler.post(runnable);
  }
  
  /**
   * When users click on the settings, check their authentication status
   */
  @Override
  protected void onClick() {
  	
  	new AsyncTask() {

			@Override
  		protected final Object doInBackground(Object[] params) {
  			// Runs the logout or verify network call off the UI thread; onPostExecute then acts on
  			// the returned state.
  			return resolveConnectionState();
  		}
  		
  		@Override
  		protected final void onPostExecute(Object state) {
  			final ConnectionStates validationState = (ConnectionStates) state;
   			// Connected here means either the stored token verified or a logout attempt failed and
   			// the user stays signed in.
   			if (validationState == ConnectionStates.state_connected) {
   				Toast.makeText(context, getFormattedTitle(R.string.sn_logged_in_message), Toast.LENGTH_SHORT).show();
  				runOnMainThread(new Runnable() {

						public final void run() {
	    			// notify our views so our TwitterPreference will display the user's name
	    			notifyChanged();
						}
  					
  				});
   			} else if (validationState == ConnectionStates.state_disconnected) {
   				Toast.makeText(context, getFormattedTitle(R.string.sn_logged_out_message), Toast.LENGTH_SHORT).show();
  				runOnMainThread(new Runnable() {

						public final void run() {
	    			// notify our views so our TwitterPreference will update
	    			notifyChanged();
						}
  					
  				});
   			} else {
   				
   				// Start this off in the main thread
    			AuthCallback callback = new AuthCallback() {

    				/*
    				 * UI updates are posted to the main thread.
    				 */
						@Override
						public final void onSuccess(String token, String tokenSecret) {
          		// The token is saved first because verifyCredentials builds its consumer from the
          		// stored token pair.
          		TwitterHelper.saveToken(context, token, tokenSecret);
          		try {
          			// We're already in a thread -- it's fine to make a potentially slow call here
								TwitterUser username = TwitterHelper.verifyCredentials(context);
								// This callback runs on AccessTokenTask's background thread, so
								// the network calls here do not block the UI.
								TwitterHelper.saveUserName(context, username.getName());

								final ConnectionStates validationState = ConnectionStates.state_connected;
								runOnMainThread(new Runnable() {

									public final void run() {
				    			Toast.makeText(context, getFormattedTitle(R.string.sn_logged_in_message), Toast.LENGTH_SHORT).show();
				    			notifyChanged();
									}
		  					
		  				});

          			// The announcement is posted only while the first-login flag is still true.
          			if (TwitterHelper.isFirstLogin(context)) {
          				// Publish an announcement to the user's timeline
          				try {
									TwitterHelper.postStatus(context, context.getString(R.string.sn_authorization_message_twitter)  + " " + context.getString(R.string.google_application_link));
          				} catch (TwitterException postError) {
          					// The login stays valid; the announcement is tried again on the next login.
          					return;
          				}
	  						
									runOnMainThread(new Runnable() {
										
										public final void run() {
		  		  			Toast.makeText(context, getFormattedTitle(R.string.sn_share_success_text), Toast.LENGTH_SHORT).show();
										}
			  				});
										
          				// The flag is cleared only after the post succeeds and its toast has been
          				// queued.
          				TwitterHelper.clearFirstLogin(context);
          			}
							} catch (final TwitterException e) {
								// The name is cleared but the saved token pair stays, so the next
								// click tries to verify that token again.
								TwitterHelper.saveUserName(context, null);
								
								final ConnectionStates validationState = ConnectionStates.state_disconnected;
								runOnMainThread(new Runnable() {

									public final void run() {
										Toast.makeText(context, "An exception occurred while trying to authenticate. " + e.getMessage() + " " + (e.getCause() != null ? e.getCause().getMessage() : ""), Toast.LENGTH_SHORT).show();
										notifyChanged();
									}
										
			  				});
							}
						}

						@Override
						public final void onError(final String message) {
							// Reached from RequestTokenTask or AccessTokenTask in the background,
							// or from AuthDialog's page client, so the UI work is posted to the
							// main thread.
							TwitterHelper.saveUserName(context, null);
							
							final ConnectionStates validationState = ConnectionStates.state_disconnected;
							runOnMainThread(new Runnable() {

								public final void run() {
			    			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			    			notifyChanged();
								}
	  					
	  					});
	  				}
    					
    			};
    			
          try {
            // The argument order matters: RequestTokenTask reads the context as params[0] and the
            // callback as params[1].
            new RequestTokenTask().execute(context, callback);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
   			}
  		}

  		// Traced: stored name and logout succeeds gives disconnected; logout fails gives
  		// connected; no name but a token that verifies gives connected; a failing token or no
  		// token gives authorization.
  		private ConnectionStates resolveConnectionState() {
  			// Check to see if they're already logged in
  			String name = TwitterHelper.getUserName(context);
  			if (name != null && name.length() > 0) {
  				// Disconnect from Twitter
  				try {
  					TwitterHelper.logout(context);
  					// Only the name is cleared; the token pair stays, so the next click finds no
  					// name but a token and verifies it, reconnecting without the dialog.
  					TwitterHelper.saveUserName(context, null);
  					return ConnectionStates.state_disconnected;
  				} catch (TwitterException e) {
  					return ConnectionStates.state_connected;
  				}
  			}
  			
    		// Otherwise, check to see if we can log them in with our token
    		String token = TwitterHelper.getToken(context);
    		if (token != null && token.length() > 0) {
    			try {
						TwitterUser username = TwitterHelper.verifyCredentials(context);
						TwitterHelper.saveUserName(context, username.getName());
						return ConnectionStates.state_connected;
  				} catch (TwitterException e) {
						// Clearing the name keeps the row in the "connect" state after a token has
						// been rejected.
						TwitterHelper.saveUserName(context, null);
  					return ConnectionStates.state_authorization;
  				}
    		} else {
    			return ConnectionStates.state_authorization;
    		}
  		}
  		
  	}.execute();
  }

  /**
   * Represents connection states for Twitter
   * 
   */
  public enum ConnectionStates {

  	/** connected and ready to share to twitter */
  	state_connected,
  	/** not connected to twitter */
  	state_disconnected,
  	/** needs authentication before sharing */
  	state_authorization
  }
  
}

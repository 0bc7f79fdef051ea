/*
 * Stops the application's services and opens a screen that only inflates the ml_unavailable
 * layout, started through a static call that needs no activity context.
 */
package com.fenlerix.android.drabefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

public class MLIncompatibleActivity extends Activity
{
  public static void showIncompatibleScreen()
  {
    Intent intent = new Intent(ICoyoteNewApplication.getInstance(), MLIncompatibleActivity.class);
    // New task and clear task, needed because the start uses the application context, not an
    // activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Services are stopped before the activity start is requested.
    ICoyoteNewApplication.getInstance().stopServices2();
    ICoyoteNewApplication.getInstance().startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ml_unavailable);
  }
}

/*
 * A dialog in the MlDialog style with no title bar that shows the ml_waiting_dialog layout. The
 * title feature is requested before the content is set.
 */
package com.fenlerix.android.drabefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.fenlerix.android.app.jump.R;

public final class MLWaitingDialog extends Dialog
{
  public MLWaitingDialog(Context context)
  {
    super(context, R.style.MlDialog);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ml_waiting_dialog);
  }
}

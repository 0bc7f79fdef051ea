package com.vellavex.navigation.platform.android;

import android.content.Context;

import com.vellavex.navigation.platform.thread.ControlledExecutor;
import com.vellavex.navigation.platform.thread.Dispatcher;

/**
 * Provides {@link GuiExecutor} instances executing on the GUI thread.
 *
 * @see       ControlledExecutor
 */
public final class GuiExecutorProvider extends Dispatcher {

  //~ Instance fields ==============================================================================

  private Context context;
  //~ Constructors =============================================================================

  /**
   * Parameterized constructor.
   *
   */
  public GuiExecutorProvider(Context context) {
      this.context = context;
  }

  @Override
  public final ControlledExecutor createExecutor() {
      // Each call makes a new executor that shares the same context.
      return new GuiExecutor(context);
  }
}

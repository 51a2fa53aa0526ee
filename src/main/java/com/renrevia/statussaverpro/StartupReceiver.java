/*
 * Starts NortificationService whenever this receiver is handed any broadcast.
 */
package com.renrevia.statussaverpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context ctxt, Intent i)
  {
    ctxt.startService(new Intent(ctxt, NortificationService.class));
  }
}

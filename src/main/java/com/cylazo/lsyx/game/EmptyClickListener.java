/*
 * Dialog button handler that does nothing, so pressing its button only closes the dialog.
 */
package com.cylazo.lsyx.game;

import android.content.DialogInterface;

final class EmptyClickListener
  implements DialogInterface.OnClickListener
{
  final MeteoroidActivity activity;

  EmptyClickListener(MeteoroidActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}

/*
 * Dialog button handler that opens the game's shop overlay on card 1 by setting two fields on the
 * running canvas when the button is pressed.
 */
package com.cylazo.lsyx.game;

import android.content.DialogInterface;

final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final MeteoroidActivity activity;

  ConfirmClickListener(MeteoroidActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    MyMIDlet.instance.canvas.shopOverlayOpen = true;
    MyMIDlet.instance.canvas.shopCard = 1;
  }
}

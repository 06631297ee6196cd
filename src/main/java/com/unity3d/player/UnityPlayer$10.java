package com.unity3d.player;

final class UnityPlayer$10
  extends UnityPlayer.c
{
  final UnityPlayer player;
  final boolean clear;
  final String text;
  final int status;
  
  UnityPlayer$10(UnityPlayer player, boolean clear, String text, int status)
  {
    player.super((byte)0);
    this.player = player;
    this.clear = clear;
    this.text = text;
    this.status = status;
  }
  
  // Clears or sets the input string, then reports the soft input as closed when the status is 1.
  @Override
  public final void a()
  {
    // Clearing wins over the text, and a null text without clearing leaves the native input string
    // unchanged.
    if (clear) {
      UnityPlayer.access$10100(player);
    } else if (text != null) {
      player.nativeSetInputString(text);
    }
    // Checked after either branch, so closing is reported even when nothing was set.
    if (status == 1) {
      player.nativeSoftInputClosed();
    }
  }
}

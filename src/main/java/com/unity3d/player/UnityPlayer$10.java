package com.unity3d.player;

final class UnityPlayer$10
  extends UnityPlayer.c
{
  final UnityPlayer this$0$;
  final boolean val$a;
  final String val$b;
  final int val$c;
  
  UnityPlayer$10(UnityPlayer player, boolean clear, String text, int status)
  {
    player.super((byte)0);
    this$0$ = player;
    val$a = clear;
    val$b = text;
    val$c = status;
  }
  
  // Clears or sets the input string, then reports the soft input as closed when the status is 1.
  @Override
  public final void a()
  {
    // Clearing wins over the text, and a null text without clearing leaves the native input string
    // unchanged.
    if (val$a) {
      UnityPlayer.access$10100(this$0$);
    } else if (val$b != null) {
      this$0$.nativeSetInputString(val$b);
    }
    // Checked after either branch, so closing is reported even when nothing was set.
    if (val$c == 1) {
      this$0$.nativeSoftInputClosed();
    }
  }
}

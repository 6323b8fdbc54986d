package com.example.sjkd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Waits for work that other threads post to the (paused) main looper. */
public final class Idle {
  private Idle() {}

  /**
   * Runs the main looper's pending messages until {@code done} holds or about {@code maxMillis} of
   * real time passed. Counts sleeps: Robolectric's fake clock does not advance on its own.
   */
  public static boolean until(BooleanSupplier done, int maxMillis) throws InterruptedException {
    for (int waited = 0; waited <= maxMillis; waited += 10) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return true;
      Thread.sleep(10);
    }
    return false;
  }
}

/*
 * An Executor over another one that can be shut down: after shutdown, tasks already queued on the
 * wrapped executor do nothing when they run, and later ones are not queued at all.
 */
package com.dratatix.camerahandler;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScopedExecutor implements Executor {
  private final Executor executor;
  private final AtomicBoolean shutdown = new AtomicBoolean();

  public ScopedExecutor(Executor executor) {
    this.executor = executor;
  }

  @Override
  public void execute(Runnable command) {
    if (shutdown.get()) {
      return;
    }
    executor.execute(() -> {
      // Checked again when the task runs, since shutdown may have come while it was queued.
      if (!shutdown.get()) {
        command.run();
      }
    });
  }

  public void shutdown() {
    shutdown.set(true);
  }
}

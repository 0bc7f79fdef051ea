/*
 * Wraps a ReentrantLock and one Condition, recording the holding thread so that locking again
 * while it is held throws RuntimeException instead of nesting. Calls go lock, then any of signal,
 * await or awaitTimeout, then unlock, since the condition requires its lock to be held.
 */
package com.priretia.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A non-reentrant mutex with a condition, tracking the holding thread.
 */
public final class Mutex {

  private final Lock lock = new ReentrantLock();
  private final Condition condition = lock.newCondition();

  /**
   * Raised by lock and lowered by unlock; a positive value right after acquiring means the lock is
   * already taken.
   */
  private int holdCount = 0;
  private Thread holder;

  public final void lock() {
    lock.lock();
    if (holdCount > 0) {
      if (Thread.currentThread() == holder)
        throw new RuntimeException("mutex used reentrant");
      else
        throw new RuntimeException("holder = " + holder.getName() + " / acquired = " + Thread.currentThread());
    }
    holder = Thread.currentThread();
    holdCount++;
  }

  public final void unlock() {
    holdCount--;
    holder = null;
    lock.unlock();
  }

  public final void signal() {
    condition.signalAll();
  }

  /**
   * Condition.await releases the lock, so the hold record is cleared first and restored after the
   * lock is reacquired.
   */
  public final void await() throws InterruptedException {
    int savePlace = this.holdCount;
    this.holdCount = 0;
    holder = null;
    condition.await();
    if (this.holdCount > 0) {
      if (Thread.currentThread() == holder)
        throw new RuntimeException("mutex woke reentrant");
      else
        throw new RuntimeException("holder = " + holder.getName() + " / woke = " + Thread.currentThread());
    }
    holder = Thread.currentThread();
    this.holdCount = savePlace;
  }

  /**
   * Same bookkeeping as await; the timed wait's result is dropped, so callers cannot tell a
   * timeout from a signal.
   */
  public final void awaitTimeout(long time, TimeUnit unit) throws InterruptedException {
    int savePlace = this.holdCount;
    this.holdCount = 0;
    holder = null;
    condition.await(time, unit);
    if (this.holdCount > 0) {
      if (Thread.currentThread() == holder)
        throw new RuntimeException("mutex woke reentrant");
      else
        throw new RuntimeException("holder = " + holder.getName() + " / woke = " + Thread.currentThread());
    }
    holder = Thread.currentThread();
    this.holdCount = savePlace;
  }
}

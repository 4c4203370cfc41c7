/*
 * Thread base class whose subclasses report step counts and status text.
 */
package main;

abstract class ProgressTask extends Thread {
  public abstract int getTotalSteps();
  public abstract int getCurrentStep();
  public abstract String getStatus();
}

package support;

import java.lang.reflect.InvocationTargetException;
import java.security.Permission;

import javax.swing.SwingUtilities;

/**
 * Stops System.exit while an action runs on the Swing thread, so a test can see that a button or
 * the close box ends the program without the test JVM ending.
 */
public final class ExitTrap extends SecurityManager {
  private static final class Exit extends SecurityException {
    final int status;

    Exit(int status) {
      this.status = status;
    }
  }

  /** Returns the status the action asked the JVM to exit with, or null when it did not exit. */
  public static Integer exitStatus(Runnable action) throws Exception {
    SecurityManager previous = System.getSecurityManager();
    System.setSecurityManager(new ExitTrap());
    try {
      SwingUtilities.invokeAndWait(action);
      return null;
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof Exit) {
        return ((Exit) e.getCause()).status;
      }
      throw e;
    } finally {
      System.setSecurityManager(previous);
    }
  }

  @Override
  public void checkPermission(Permission permission) {
  }

  @Override
  public void checkExit(int status) {
    throw new Exit(status);
  }
}

/*
 * Runs Launcher.main in this process with its standard output captured and checks what it prints
 * for a version request and for an option it does not accept; mainOutput restores System.out in
 * finally, so a failing run leaves later tests' output untouched.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LauncherTest {

  private static String mainOutput(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      Launcher.main(args);
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  @Test
  public void showJavaVersionPrintsTheRunningVersion() {
    assertEquals(System.getProperty("java.version"), mainOutput("-showJavaVersion").trim());
  }

  @Test
  public void unknownOptionIsACommandLineError() {
    assertTrue(mainOutput("-makeCoffee").startsWith("Command line error "));
  }
}

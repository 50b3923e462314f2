/*
 * Holds the name of a custom messaging permission as a string constant.
 */
package it.talvibex.flipplus;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.redbull.tm.permission.C2D_MESSAGE";
  }
}

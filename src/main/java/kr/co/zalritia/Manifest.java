/*
 * Keeps the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package kr.co.zalritia;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE="kr.co.zalritia.permission.C2D_MESSAGE";
  }
  
}

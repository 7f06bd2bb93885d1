/*
 * Exposes a single permission name as a constant for code that references it.
 */
package lvbu.wang.francemobile;

public final class Manifest {
  public static final class permission {
    public static final String bridge = "lvbu.wang.easifitebike.andpermission.bridge";
  }
}

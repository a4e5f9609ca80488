public final class MathUtil {
  // Angle in degrees with 6 fraction bits; sine times 64.
  public static int sin(int angle) {
    return (int) (Math.sin(Math.toRadians(angle / 64.0)) * 64);
  }
}

/**
 * Stand-in for the SMS payment service, which cannot be had here: it sends nothing and every
 * purchase answers unpaid.
 */
public final class Verifier {
  static boolean paid = false;

  /** Would send the SMS text code to port; true when the payment went through. */
  public static boolean check(String code, String port) {
    return paid;
  }
}

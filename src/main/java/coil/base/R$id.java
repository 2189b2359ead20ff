/*
 * Declares one integer ID constant that other code references by name.
 */
package coil.base;

public final class R$id {
  public static final int coil_request_manager = 2131362212;
}

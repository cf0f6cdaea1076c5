// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.exception;

public class IchSocketException extends Exception {
  public IchSocketException(String message) { super(message); }
}

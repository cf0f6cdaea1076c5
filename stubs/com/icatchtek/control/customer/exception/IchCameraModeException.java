// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.control.customer.exception;

public class IchCameraModeException extends Exception {
  public IchCameraModeException(String message) { super(message); }
}

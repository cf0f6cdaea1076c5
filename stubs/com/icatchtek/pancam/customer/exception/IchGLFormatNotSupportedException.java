// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer.exception;

public class IchGLFormatNotSupportedException extends Exception {
  public IchGLFormatNotSupportedException(String message) { super(message); }
}

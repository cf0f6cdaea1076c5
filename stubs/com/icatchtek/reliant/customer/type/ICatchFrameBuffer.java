// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.type;

/** A frame's bytes, here a JPEG. */
public class ICatchFrameBuffer {
  private final byte[] buffer;

  public ICatchFrameBuffer(byte[] buffer) { this.buffer = buffer; }
  public byte[] getBuffer() { return buffer; }
  public int getFrameSize() { return buffer.length; }
}

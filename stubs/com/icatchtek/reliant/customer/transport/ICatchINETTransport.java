// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.transport;

/** Names the camera's address. It opens no socket: prepareTransport only records that it is ready. */
public class ICatchINETTransport {
  private final String ip;
  private boolean prepared;

  public ICatchINETTransport(String ip) { this.ip = ip; }
  public void prepareTransport() { prepared = true; }
  public boolean isPrepared() { return prepared; }
  public String getIp() { return ip; }
}

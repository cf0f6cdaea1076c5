// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.pancam.customer;

public class ICatchPancamConfig {
  private static final ICatchPancamConfig INSTANCE = new ICatchPancamConfig();
  private int previewCacheTime, previewCacheMinTime;

  public static ICatchPancamConfig getInstance() { return INSTANCE; }

  public synchronized void setPreviewCacheParam(int cacheTime, int minTime) { previewCacheTime = cacheTime; previewCacheMinTime = minTime; }
}

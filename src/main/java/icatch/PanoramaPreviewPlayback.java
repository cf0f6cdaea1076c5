package icatch;

import com.icatchtek.pancam.customer.ICatchIPancamPreview;
import com.icatchtek.pancam.customer.surface.ICatchSurfaceContext;
import com.icatchtek.reliant.customer.type.ICatchStreamParam;

/** The live preview: the surfaces it draws on (GL slots or one common surface) and the stream. */
public class PanoramaPreviewPlayback {
  public static final int READY = 2, FAILED = -1;
  private final ICatchIPancamPreview preview;
  private ICatchSurfaceContext[] slots = new ICatchSurfaceContext[0];
  private ICatchSurfaceContext commonSurface;
  private boolean glRender;

  public PanoramaPreviewPlayback(ICatchIPancamPreview preview) { this.preview = preview; }

  public synchronized void enableGLRender() { glRender = true; }

  /** Makes room for slots 0 to slotCount on the GL renderer. */
  public synchronized void init(int slotCount) { slots = new ICatchSurfaceContext[slotCount + 1]; }

  /**
   * A slot outside the array is ignored.
   */
  public synchronized void setSurface(int slot, ICatchSurfaceContext surface) { if (slot >= 0 && slot < slots.length) slots[slot] = surface; }

  public synchronized void removeSurface(int slot, ICatchSurfaceContext surface) {
    // Only the surface still in the slot is cleared, so removing an old surface keeps a newer one
    // in place.
    if (slot >= 0 && slot < slots.length && slots[slot] == surface) slots[slot] = null;
    if (commonSurface == surface) commonSurface = null;
  }

  public synchronized void enableCommonRender(ICatchSurfaceContext surface) {
    glRender = false;
    commonSurface = surface;
  }

  /** READY (2) when the stream started on a surface, FAILED otherwise. */
  public synchronized int start(ICatchStreamParam param, boolean enableAudio) {
    boolean hasSurface = commonSurface != null;
    // Slot surfaces count only with GL render on; enableCommonRender turns it off, so then only
    // the common surface counts.
    for (ICatchSurfaceContext s : slots) hasSurface |= glRender && s != null;
    if (preview == null || !hasSurface) return FAILED;
    return preview.start(param, enableAudio) ? READY : FAILED;
  }

  public synchronized Boolean stop() { return preview != null && preview.stop(); }
}

// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.StandInCamera;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The camera's files, found by handle: list, count, thumbnail, download, delete. */
public class ICatchCameraPlayback {
  private static final int CHUNK = 8 * 1024;
  private final ICatchCameraSession session;

  ICatchCameraPlayback(ICatchCameraSession session) { this.session = session; }
  private StandInCamera cam() throws IchInvalidSessionException { return session.camera(); }

  /** The number of files of the type set by setFileListAttribute (all by default). */
  public int getFileCount() throws IchInvalidSessionException { return cam().fileCount(); }

  /** Filter 1 photos, 2 videos, 15 all; oldest first. */
  public List<ICatchFile> listFiles(int filter) throws IchInvalidSessionException { return cam().list(filter); }

  /** Files start to end (1-based, inclusive) of the filtered list; the last argument is not used. */
  public List<ICatchFile> listFiles(int filter, int start, int end, int timeout) throws IchInvalidSessionException {
    List<ICatchFile> all = cam().list(filter);
    int from = Math.max(1, start), to = Math.min(end, all.size());
    return from > to ? new ArrayList<ICatchFile>() : new ArrayList<>(all.subList(from - 1, to));
  }

  /** 17 videos, 18 photos, anything else all files. */
  public boolean setFileListAttribute(int fileType, int order, int sensor) throws IchInvalidSessionException {
    cam().setListAttribute(fileType);
    return true;
  }

  /** A small JPEG of the file, or null for a file the camera does not have. */
  public ICatchFrameBuffer getThumbnail(ICatchFile file) throws IchInvalidSessionException {
    byte[] jpeg = cam().thumbnail(file.getFileHandle());
    return jpeg == null ? null : new ICatchFrameBuffer(jpeg);
  }

  /** Writes the file's bytes to path; false for an unknown file, a write error or a cancel. */
  public boolean downloadFile(ICatchFile file, String path) throws IchInvalidSessionException {
    StandInCamera camera = cam();
    byte[] data = camera.find(file.getFileHandle()) == null ? null : camera.fileBytes(file.getFileHandle());
    if (data == null) return false;
    camera.cancelDownload(false);
    File target = new File(path);
    try (OutputStream out = new FileOutputStream(target)) {
      for (int at = 0; at < data.length && !camera.isDownloadCancelled(); at += CHUNK) out.write(data, at, Math.min(CHUNK, data.length - at));
      if (!camera.isDownloadCancelled()) return true;
    } catch (IOException e) {
      // no file is left behind, as for a cancel
    }
    target.delete();
    return false;
  }

  /** Stops a download in progress, which then returns false and leaves no file. */
  public boolean cancelFileDownload() throws IchInvalidSessionException {
    cam().cancelDownload(true);
    return true;
  }

  public boolean deleteFile(ICatchFile file) throws IchInvalidSessionException { return cam().delete(file.getFileHandle()); }
}

// Stand-in for the iCatch SDK (not served by any registry): it behaves like one in-process camera.
package com.icatchtek.reliant.customer.type;

/** A file on the camera's card: type 1 photo, 2 video; date "yyyyMMdd'T'HHmmss"; duration in seconds. */
public class ICatchFile {
  private final int handle, type, duration, width, height;
  private final String path, name, date;
  private final long size;

  public ICatchFile(int handle) {
    this(handle, 0, "", "", 0, "");
  }

  public ICatchFile(int handle, int type, String path, String name, long size, String date) {
    this(handle, type, path, name, size, date, 0, 0, 0);
  }

  public ICatchFile(int handle, int type, String path, String name, long size, String date, int duration, int width, int height) {
    this.handle = handle; this.type = type; this.path = path; this.name = name; this.size = size; this.date = date;
    this.duration = duration; this.width = width; this.height = height;
  }

  public int getFileHandle() { return handle; }
  public int getFileType() { return type; }
  public String getFilePath() { return path; }
  public String getFileName() { return name; }
  public long getFileSize() { return size; }
  public String getFileDate() { return date; }
  public int getFileDuration() { return duration; }
  public int getFileWidth() { return width; }
  public int getFileHeight() { return height; }

  @Override
  public String toString() { return "ICatchFile(" + handle + ", " + type + ", " + path + ", " + size + ")"; }
}

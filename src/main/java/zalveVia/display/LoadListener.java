/*
 * Receives the brush set loader's callbacks: onFileStart for each queued path, then status, log,
 * progress and image-name calls, then onFileDone.
 */
package zalveVia.display;

/**
 	Listens to progress from the loader.
 */
public interface LoadListener {
	public void onFileStart(String path);
	public void onFileDone(String path, boolean success);
	/**
	 * The name comes from ImageCache.save, which returns null if writing the image failed.
	 */
	public void onBrushImage(String name);
	public void onPreviewImage(String name);
	public void setProgress(int progress);
	public void logInfo(String info);
	public void showStatus(String status);
	public void showError(String error);
}

package content.util;

/**
 * 下载进度回调
 */
public interface ProgressCallBack {

	/**
	 * @param progress 下载百分比
	 */
	void updateProgress(float progress);

	/**
	 * @param speed 下载速度，KB/s
	 */
	void updateSpeed(float speed);

	/**
	 * @param state 1 下载成功，0 下载失败
	 */
	void downFinished(int state);
}

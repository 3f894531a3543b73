/*
 * A process-wide singleton. After init with the R class name, it splits a name at its first dot
 * and reads the static int field of the matching nested class by reflection.
 */
package content.util;

import com.meltavex.gameskit.renren.Const;

/**
 * 按名字从R类中查找资源id，名字形如"layout.verify_activity"
 */
public class ResourceIdManager {

	private static ResourceIdManager instance;

	private String rClassName;

	public static synchronized ResourceIdManager getInstance() {
		if (instance == null) {
			instance = new ResourceIdManager();
		}
		return instance;
	}

	/**
	 * @param rClassName R类的完整类名
	 */
	public void init(String rClassName) {
		this.rClassName = rClassName;
	}

	/**
	 * @param name 资源类型.资源名称
	 * @return 资源id，找不到时为0
	 */
	public int getId(String name) {
		int dot = name.indexOf('.');
		try {
			// layout.verify_activity reads R$layout.verify_activity. A name without a dot, or a
			// call before init, fails here and gives 0.
			Class<?> type = Class.forName(rClassName + "$" + name.substring(0, dot));
			return type.getField(name.substring(dot + 1)).getInt(null);
		} catch (Exception e) {
			Log.e("ResourceIdManager", "no resource " + name + ": " + Const.exceptionToString(e));
			return 0;
		}
	}
}

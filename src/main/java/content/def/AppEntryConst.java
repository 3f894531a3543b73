/*
 * Holds the shared names, paths and limits for an app that unpacks resources, native libraries and
 * a runtime package at startup. All members are final constants except FILE_PATH.
 */
package content.def;

public class AppEntryConst {
	/**
	 * 初始化过程文件的存储路径
	 */
	public static String FILE_PATH;

	/**
	 * SO文件的存储路径
	 */
	public static final String SO_FILE_PATH = "/data/data/" + AppEntryConst.RUNTIME_APK_PACKAGENAME + "/lib/";

	/**
	 * 工程名称
	 */
	public static final String PROJECT_NAME = "nceo";
	public static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";

	/**
	 * 配置文件名称
	 */
	public static final String CONFIG_FILE_NAME = "assets/init/constConfig.xml";

	/**
	 * 更新APK名称
	 */
	public static final String UPDATE_APK_NAME = "update.apk";

	/**
	 * 本地资源包的版本号路径
	 */
	public static final String LOCAL_RESOURCE_VER_PATH = "version";

	/**
	 * 临时文件后缀名
	 */
	public static final String TEMP_FILE_SUFIX = ".tmp";

	/**
	 * 资源文件名称
	 */
	public static final String RESOURCE_NAME = "szcsj.zip";

	/**
	 * SO文件压缩包文件名称
	 */
	public static final String SO_ZIP_NAME = "armb.zip";

	/**
	 * 本地资源包版本号文件名称
	 */
	public static final String LOCAL_RESOURCE_VER_NAME = "version.xml";

	/**
	 * 运行库Apk包名
	 */
	public static final String RUNTIME_APK_PACKAGENAME = "com.adobe.air";

	/**
	 * Core.so名称
	 */
	public static final String CORE_SO_NAME = "libCore.so";

	/**
	 * 运行库文件名称
	 */
	public static final String RUNTIME_ZIP_NAME = "Runtime.apk";

	/**
	 * 屏幕最小分辨率
	 */
	public static final int SCREEN_MIN_WIDTH = 480;
	/**
	 * Together with SCREEN_MIN_WIDTH this gives a 480 by 800 minimum.
	 */
	public static final int SCREEN_MIN_HEIGHT = 800;
}

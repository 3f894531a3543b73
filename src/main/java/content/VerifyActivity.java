/*
 * Runs the startup checks that must pass before the game screen opens. These are storage and
 * network checks, a minimum screen size check, a self-update of the app package, reading a remote
 * version descriptor, installing a native runtime library or runtime package, and downloading or
 * reusing the game resource archive. Control passes through a chain of Handlers and AsyncTasks,
 * each posting or executing the next step, and ends either in starting AppEntry and finishing or
 * in one of the managed dialogs. Fields filled by VeryfiHandler from the descriptor are read by
 * the later runtime and resource steps, so those steps must run after VeryfyTask has parsed it.
 */
package content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.air.ApplicationFileManager;
import com.flurry.android.FlurryAgent;
import com.meltavex.gameskit.renren.Const;
import com.meltavex.gameskit.renren.Loader_report;
import com.meltavex.gameskit.renren.RenRenGamesKitMD5Util;
import com.meltavex.gameskit.renren.RenRenGamesKitUtil;

import content.def.AppEntryConst;
import content.util.HttpHelp;
import content.util.Log;
import content.util.MultiDownLoadManager;
import content.util.ProgressCallBack;
import content.util.ResourceIdManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 开场验证Activity
 */
public class VerifyActivity extends Activity {

	public static final String LOGTAG = "VerifyActivity";

	/**
	 * Preferences file holding the stored resource version and link under ver and link, and the
	 * runtime library marker under so_version.
	 */
	public static final String SHARE_NAME = "version_share";

	public static final String SHARE_VERSION_KEY = "ver";

	public static final String SHARE_LINK_KEY = "link";
	
	/**
	 * Same attribute name as SHARE_VERSION_KEY; InnerVersionHandler reads it from the bundled
	 * version file, VeryfiHandler from the remote descriptor.
	 */
	public static final String SHARE_INNER_VERSION_KEY = "ver";

	public static final String SHARE_SO_VERSION = "so_version";

	/**
	 * Keys of the JSON returned by the self-update request: update is a boolean, data is an object
	 * holding version (parsed as an int) and url.
	 */
	public static final String UPDATE_SELF_DATA_KEY = "data";

	public static final String UPDATE_SELF_VERSION = "version";

	public static final String UPDATE_LINK_KEY = "url";

	public static final String UPDATE_KEY = "update";

	/**
	 * Attribute in the config XML whose value MessageHandler replaces with the string.fvalue
	 * resource when it re-serializes the file.
	 */
	public static final String fvalueKey = "fvalue";
	/**
	 * Attribute names in the remote descriptor; a checksum attribute is assigned by which of link
	 * or airsolink is the first attribute of the same element.
	 */
	public static final String AIR_SO_KEY = "airsolink";
	public static final String AIR_LINK_KEY = "airlink";
	public static final String CHECKSUM_KEY = "checksum";

	/**
	 * Modes for DownLoadTask: 0 streams the remote archive only to parse its config entry, 1
	 * downloads the whole archive to disk.
	 */
	public static final int DOWNLOAD_PROCESS_XML = 0;

	public static final int DOWNLOAD_ZIP_XML = 1;
	
	/**
	 * 运行环境SO库状态
	 */
	public static final int RUNTIME_STATE_SO = 0;
	/**
	 * 运行环境APK状态
	 */
	public static final int RUNTIME_STATE_APK = 1;
	/**
	 * 运行环境状态成功
	 */
	public static final int RUNTIME_STATE_SUCCESS = 2;
	/**
	 * Value stored under so_version once the native library archive has been unpacked;
	 * UpdateRuntimeTask skips its download when it finds this value and libCore.so exists.
	 */
	public static final int SO_SUCCESS_VERSION = 1;
	/**
	 * Static and written by UpdateRuntimeTask in doInBackground; downFinished reads it to know
	 * which mode the finished download belonged to.
	 */
	public static int environmentState = RUNTIME_STATE_SO;
	/**
	 * Sentinel placed in the unused slot of publishProgress(progress, speed) so onProgressUpdate
	 * changes only the other slot.
	 */
	public static final float NULL_ARG = -1.0f;
	/**
	 * A progress value above this (FULL_ARG + 1 is published after the runtime download) switches
	 * the text to the loading hint and clears the speed.
	 */
	public static final float FULL_ARG = 100.0f;

	/**
	 * Delay in milliseconds before dialogHandler shows a dialog.
	 */
	public static final int DELAY_TIME = 500;

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds the matching dialog for each.
	 */
	public static final int DIALOG_NET_ERROR = 1;

	public static final int DIALOG_SDCARD_ERROR = 2;

	public static final int DIALOG_3G_HINT = 3;

	public static final int DIALOG_SCREEN_MIN = 4;
	
	public static final int DIALOG_DOWNLOAD_ERROR = 5;

	public static final int DIALOG_RUNTIME_ERROR = 6;
	
	public static final int DIALOG_NOT_ENOUGH_SPACE= 7;

	/**
	 * Receives the re-serialized config from MessageHandler; it is recreated before each parse,
	 * with its output going to xmlWriter.
	 */
	public XmlSerializer xmlSerializer = null;

	public StringWriter xmlWriter;

	/**
	 * Names of the non-directory entries seen while streaming the remote archive in
	 * DOWNLOAD_PROCESS_XML; cleared at the start of each run.
	 */
	ArrayList<String> entryNames;

	TextView loadingTextView;

	private ProgressBar loadProgressBar;

	TextView speedTextView;

	private LinearLayout loadingLayout;

	MultiDownLoadManager multiDownloadMgr;

	SharedPreferences sharedPreferences;

	/**
	 * Has three states: the empty string set in onCreate means not read yet, null means no usable
	 * bundled version, and any other value is the version read by InnerVersionHandler.
	 */
	private String innerResourceVersion;

	/**
	 * This field and the link and checksum fields below are filled by VeryfiHandler from the
	 * remote descriptor and stay null until it sees the matching attributes.
	 */
	private String remoteVersion;

	private String remoteLink;

	private String airSoLink;

	private String airLink;

	private String airSoCheckSum;

	/**
	 * 游戏资源包的md5值
	 */
	private String remoteCheckSum;

	/**
	 * 单独记录配置文件在zip文件的相对路径名字
	 */
	public String configEntryName;

	int percent = 0;

	/**
	 * 处理更新AIR组件
	 */
	public Handler startUpdateRuntimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// hasInnerLib looks for libCore.so in the app's lib folder; if it is there, the
			// runtime step is skipped and the resource checks start directly.
			if (hasInnerLib()) {
				Log.d(LOGTAG, "有内置lib运行环境不进行联网获得");
				fileLoadHandler.sendEmptyMessage(0);
			} else {
				Log.d(LOGTAG, "没有内置lib运行环境进行联网获得");
				// Starts in library mode; UpdateRuntimeTask switches to package mode when it
				// cannot create the library file.
				new UpdateRuntimeTask().execute(RUNTIME_STATE_SO);
			}
		}

	};

	public Handler downLoadResourceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the download mode, which is DOWNLOAD_ZIP_XML when MessageHandler
			// posts it.
			new DownLoadTask().execute(msg.what);
		}
	};

	public Handler fileLoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Empty string while no resource version has been saved; a version is written after a
			// checksum-verified archive download.
			String storedVersion = sharedPreferences.getString(SHARE_VERSION_KEY, "");

			// True only when the bundled version file exists and no version has been stored, so
			// after a verified download the bundled resources are no longer chosen.
			ApplicationFileManager.sIsLoadInnerSource = isLoadInnerResource();

			// Download path: the bundled resources are missing or unreadable, or a stored version
			// has replaced them.
			if (innerResourceVersion == null
					|| (!ApplicationFileManager.sIsLoadInnerSource)) {
				Log.d(LOGTAG, "无自带资源需要更新，进入更新");
				File resourceFile = new File(AppEntryConst.FILE_PATH + "szcsj.zip");
				// Example: stored 5 and remote 6 starts a download; stored 6 and remote 6 enters
				// the game if szcsj.zip exists and downloads again otherwise.
				if (remoteVersion != null && !remoteVersion.equals("")) {
					if (!remoteVersion.equals(storedVersion)) {
						Log.d(LOGTAG,
								"remoteVersion is new version than currentversion");
						new DownLoadTask().execute(DOWNLOAD_ZIP_XML);
					} else {
						Log.d(LOGTAG, "currentversion is newest version");
						if (resourceFile.exists()) {
							// The 1002 report is started and closed at once to record a launch
							// that reused the local archive.
							LoadReportMgr mgr = new LoadReportMgr(
									VerifyActivity.this, "1002");
							mgr.start();	//存在本地文件的下载统计
							mgr.terminal();
							Intent i = new Intent();
							i.setClass(VerifyActivity.this, AppEntry.class);
							startActivity(i);
							finish();
						} else {
							new DownLoadTask().execute(DOWNLOAD_ZIP_XML);
						}

					}
				} else {
					// With no remote version, an existing archive is used as it is; without one a
					// download is still attempted, and DownLoadTask fails at once if remoteLink is
					// empty.
					Log.d(LOGTAG, "remoteVersion is invalid data");
					if (resourceFile.exists()) {
						
						LoadReportMgr mgr = new LoadReportMgr(
								VerifyActivity.this, "1002");
						mgr.start();	//存在本地文件的下载统计
						mgr.terminal();
						Intent i = new Intent();
						i.setClass(VerifyActivity.this, AppEntry.class);
						startActivity(i);
						finish();
					} else {
						new DownLoadTask().execute(DOWNLOAD_ZIP_XML);
					}
				}
			} else {
				// First pass: the version is still the empty string from onCreate, so
				// GetInnerResourceVerTask reads it and InnerVersionHandler posts back to this
				// handler, which then decides with the version known.
				if (innerResourceVersion != null
						&& innerResourceVersion.equals("")) {
					Log.d(LOGTAG, "获得内置游戏资源的版本号");
					new GetInnerResourceVerTask().execute();
				} else {
					// A null remote version counts as a match, so the bundled resources are used
					// when the descriptor gave no version.
					if (remoteVersion == null || remoteVersion.equals(innerResourceVersion)) {
						Log.d(LOGTAG, "自带资源不需要更新进入游戏");
						Intent i = new Intent();
						i.setClass(VerifyActivity.this, AppEntry.class);
						startActivity(i);
						finish();
					} else {
						Log.d(LOGTAG, "自带资源需要更新，进入更新");
						new DownLoadTask().execute(DOWNLOAD_ZIP_XML);
						// Cleared after queuing the download, so the flag no longer marks the
						// bundled resources for loading.
						ApplicationFileManager.sIsLoadInnerSource = false;
					}

				}
			}
		}

	};

	Handler dialogHandler = new Handler() {

		public void handleMessage(Message msg) {
			// showDialog creates each id's dialog once through onCreateDialog and reuses it on
			// later calls with the same id.
			showDialog(msg.what);
			super.handleMessage(msg);
		}
	};

	Handler checkScreenHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels;
			int h = dm.heightPixels;

			Log.d(LOGTAG, "width = " + w + ";height = " + h);

			// Below the minimum size a dialog is shown, but its button still runs UpdateSelfTask,
			// so this check warns rather than blocks.
			if (w >= AppEntryConst.SCREEN_MIN_WIDTH && h >= AppEntryConst.SCREEN_MIN_HEIGHT) {
				new UpdateSelfTask().execute();
			} else {
				dialogHandler.sendEmptyMessageDelayed(DIALOG_SCREEN_MIN,
						DELAY_TIME);
				Log.d(LOGTAG, "屏幕尺寸不满足最低需求");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty string marks the bundled version as not read yet; fileLoadHandler relies on
		// this.
		innerResourceVersion = "";
		multiDownloadMgr = new MultiDownLoadManager();

		// The resource archive, update.apk, Runtime.apk and the runtime zip all live under this
		// external storage folder, and later steps build their paths from it, so it must be set
		// before any task runs.
		AppEntryConst.FILE_PATH = Environment.getExternalStorageDirectory()
				+ "/nceo" + RenRenGamesKitUtil.getF(this) + "/";
		Log.d(LOGTAG, "FILE_PATH = " + AppEntryConst.FILE_PATH);
		// Resource ids are looked up by name through this manager, so it must be initialised
		// before setContentView and the findViewById calls below.
		ResourceIdManager.getInstance().init(getPackageName() + ".R");

		entryNames = new ArrayList<String>();
		setContentView(ResourceIdManager.getInstance().getId("layout.verify_activity"));

		loadingTextView = (TextView) findViewById(ResourceIdManager.getInstance().getId("id.hint"));
		speedTextView = (TextView) findViewById(ResourceIdManager.getInstance().getId("id.speed_hint"));
		loadProgressBar = (ProgressBar) findViewById(ResourceIdManager.getInstance().getId("id.loadProgressbar"));
		loadingLayout = (LinearLayout) findViewById(ResourceIdManager.getInstance().getId("id.loadinglayout"));
		sharedPreferences = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);

		// Only the unmounted state counts as missing storage; any other state goes on to the
		// network check.
		if (Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) {
			Log.d(LOGTAG, "此设备没有安装存储卡");
			dialogHandler.sendEmptyMessageDelayed(DIALOG_SDCARD_ERROR,
					DELAY_TIME);
		} else {
			Log.d(LOGTAG, "存储卡已安装可以正常使用");

			int state = HttpHelp.getInstance(getApplicationContext())
					.checkNetState();
			// 0 means no network, 1 mobile data (asks the user before going on), 2 WiFi (goes
			// straight to the screen check); any other value does nothing and the screen stays as
			// it is.
			switch (state) {
			case 0:
				Log.d(LOGTAG, "用户手机没有联网");
				dialogHandler.sendEmptyMessageDelayed(DIALOG_NET_ERROR,
						DELAY_TIME);

				break;

			case 1:
				Log.d(LOGTAG, "用户使用手机流量联网");
				dialogHandler.sendEmptyMessageDelayed(DIALOG_3G_HINT,
						DELAY_TIME);
				break;

			case 2:
				Log.d(LOGTAG, "用户使用WIIF联网");
				checkScreenHandler.sendEmptyMessage(0);
				break;

			default:
				break;

			}
		}

	}

	/**
	 * Set when an installer screen has been launched; onResume uses them to continue the chain
	 * once the user comes back.
	 */
	private boolean installSelfApk = false;

	private boolean installRuntimeApk = false;

	@Override
	protected void onResume() {
		super.onResume();
		// After the self-update installer, the flow resumes with the remote descriptor check.
		// After the runtime package installer, it runs the package-mode check again, which yields
		// UPDATE_RUNTIME_INSTALLED if the install took effect.
		if (installSelfApk) {
			new VeryfyTask().execute();
			installSelfApk = false;
		}
		if (installRuntimeApk) {
			new UpdateRuntimeTask().execute(RUNTIME_STATE_APK);
			installRuntimeApk = false;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// init flurry
		FlurryAgent.setUserId(RenRenGamesKitUtil.getIMEI(this));
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * 从本地资源包中解析配置文件
	 */
	public void processConfigXml() {
		// Finds the first entry ending in assets/init/constConfig.xml in the saved archive, keeps
		// its name for ZipFileTask, and feeds it to MessageHandler, whose endDocument starts the
		// archive download.
		try {
			File file = new File(AppEntryConst.FILE_PATH + "szcsj.zip");
			if (file.exists()) {
				xmlWriter = new StringWriter();
				xmlSerializer = XmlPullParserFactory.newInstance()
						.newSerializer();
				xmlSerializer.setOutput(xmlWriter);

				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser saxParser = factory.newSAXParser();
				XMLReader reader = saxParser.getXMLReader();
				reader.setContentHandler(new MessageHandler());

				ZipInputStream zin = new ZipInputStream(new FileInputStream(file));
				ZipEntry entry;
				String entryName;
				do {
					entry = zin.getNextEntry();
					if (entry == null) {
						// With no config entry it returns without parsing, so MessageHandler never
						// posts the download.
						return;
					}
					Log.d(LOGTAG, entry.toString());
					entryName = entry.getName();
				} while (!entryName.endsWith("assets/init/constConfig.xml"));

				configEntryName = entryName;
				// The zip stream is positioned at the matched entry, so the parser reads only that
				// entry's bytes.
				InputSource inputSource = new InputSource(zin);
				reader.parse(inputSource);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}


	/**
	 * class:DownLoadTask<BR>
	 * description:进行资源的下载 <BR>
	 */
	class DownLoadTask extends AsyncTask<Integer, Float, Boolean> implements
			ProgressCallBack {

		String download_progress_hint;
		String loading_hint;
		String speedStr;
		/**
		 * 当前下载的资源类型
		 */
		public int downloadState = 0;
		/**
		 * Report with id 1002; it is started when the archive download begins, updated with each
		 * progress value and closed on success.
		 */
		private LoadReportMgr loadReportMgr;

		@Override
		protected void onPreExecute() {
			download_progress_hint = getString(ResourceIdManager.getInstance().getId(
					"string.download_progress_hint"));
			loading_hint = getString(ResourceIdManager.getInstance().getId("string.loading_resource"));
			speedStr = getString(ResourceIdManager.getInstance().getId("string.loading_speed"));
			System.out.println("s=" + download_progress_hint);
			loadingTextView.setText(String.format(download_progress_hint, "0"));
			loadingLayout.setVisibility(View.VISIBLE);
			loadProgressBar.setProgress(0);
			loadReportMgr = new LoadReportMgr(VerifyActivity.this, "1002");
		};

		@Override
		protected void onProgressUpdate(Float... values) {
			super.onProgressUpdate(values);

			// values[0] is the progress in percent or NULL_ARG, and values[1] is the speed or
			// NULL_ARG; each call fills one of them.
			if (values[0] != NULL_ARG) {
				if (values[0] > FULL_ARG) {
					loadProgressBar.setProgress(100);

					loadingTextView.setText(loading_hint);
					speedTextView.setText("");

				} else {
					loadProgressBar.setProgress(values[0].intValue());
					loadingTextView.setText(String.format(download_progress_hint, values[0] + ""));
				}
			}
			if (values[1] != NULL_ARG) {
				speedTextView.setText(String.format(speedStr, values[1] + ""));
			}

		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				downloadState = params[0];
				// An empty remoteLink means the descriptor gave no link; both modes then return
				// false, which leads to the download error dialog in onPostExecute.
				if (remoteLink == null || remoteLink.equals("")) {
					return false;
				}

				switch (downloadState) {
				case DOWNLOAD_PROCESS_XML:

					// Reads the remote archive as a stream and stops at the config entry, which
					// MessageHandler parses; nothing is written to disk in this mode.
					URL url = new URL(remoteLink);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// The 60-second read timeout applies to the reads below even though it is set
					// after connect.
					conn.setReadTimeout(60 * 1000);
					InputStream is = conn.getInputStream();

					entryNames.clear();
					xmlWriter = new StringWriter();
					xmlSerializer = XmlPullParserFactory.newInstance()
							.newSerializer();
					xmlSerializer.setOutput(xmlWriter);

					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser saxParser = factory.newSAXParser();
					XMLReader reader = saxParser.getXMLReader();

					MessageHandler handler = new MessageHandler();
					reader.setContentHandler(handler);

					ZipInputStream zin = new ZipInputStream(is);
					ZipEntry entry;
					String entryName;
					while ((entry = zin.getNextEntry()) != null) {
						Log.d(LOGTAG, entry.toString());
						entryName = entry.getName();

						if (entryName.endsWith("/")) {
							continue;
						} else {

							Log.d(LOGTAG, "extracting " + entryName);

							entryNames.add(entryName);

							// The loop breaks after parsing, so entries after the config file are
							// neither listed nor read.
							if (entryName.endsWith("assets/init/constConfig.xml")) {
								InputSource inputSource = new InputSource(zin);
								reader.parse(inputSource);
								break;
							}
						}
					}

					return true;
				case DOWNLOAD_ZIP_XML:

					File storeFile = new File(AppEntryConst.FILE_PATH);
					Log.d(LOGTAG, "SAVE_PATH = " + AppEntryConst.FILE_PATH);
					if (!storeFile.exists()) {
						boolean status = storeFile.mkdir();
						Log.d(LOGTAG, "mkdir  " + status);
					}

					// Downloads into szcsj.zip.tmp, so the existing szcsj.zip stays usable until
					// downFinished has checked the new file's MD5.
					File tempFile = new File(AppEntryConst.FILE_PATH
							+ "szcsj.zip.tmp");

					if (!storeFile.exists())
						storeFile.createNewFile();
					loadReportMgr.start();
					// Progress, speed and completion come back through this task's
					// ProgressCallBack methods; the true returned below does not mean the download
					// succeeded, because downFinished decides that.
					int state = multiDownloadMgr.downFile(remoteLink,
							tempFile.getAbsolutePath(), this);
					if (state == MultiDownLoadManager.DOWN_NOT_ENOUGH_SPACE) {
						dialogHandler.sendEmptyMessageDelayed(
								DIALOG_NOT_ENOUGH_SPACE, DELAY_TIME);
					}

					return true;

				default:
					break;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// null, like false, shows DIALOG_DOWNLOAD_ERROR in onPostExecute.
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			if (result == null || !result) {
				dialogHandler.sendEmptyMessageDelayed(DIALOG_DOWNLOAD_ERROR,
						DELAY_TIME);
			}

		}

		@Override
		public void updateProgress(float progress) {
			publishProgress(progress, NULL_ARG);
			// Feeds the progress percentage to the 1002 report as an int.
			loadReportMgr.update((int) progress);

		}

		@Override
		public void updateSpeed(float speed) {
			publishProgress(NULL_ARG, speed);

		}

		@Override
		public void downFinished(int state) {

			Log.d(LOGTAG, "游戏资源下载结束，状态为：" + state);
			// State 1 means success; any other state shows the download error dialog, whose retry
			// starts a new archive download.
			if (state == 1) {
				if (downloadState == DOWNLOAD_ZIP_XML) {
					loadReportMgr.terminal();
					String md5 = RenRenGamesKitMD5Util
							.getMD5Hash(AppEntryConst.FILE_PATH + "szcsj.zip.tmp");

					File desFile = new File(AppEntryConst.FILE_PATH
							+ "szcsj.zip");
					// Example: a temp file whose MD5 equals remoteCheckSum replaces szcsj.zip and
					// its version is saved. On a mismatch with an old szcsj.zip present, the old
					// archive is used and the stored version is left unchanged, so the next launch
					// downloads again.
					boolean checked = md5 != null && md5.equals(remoteCheckSum);
					if (checked) {
						// The old archive is deleted first so nothing sits at the rename target.
						if (desFile.exists())
							desFile.delete();
						File tempFile = new File(AppEntryConst.FILE_PATH
								+ "szcsj.zip.tmp");
						tempFile.renameTo(desFile);
					} else {
						Log.d(LOGTAG, "下载的游戏资源MD5不正确");
						if (desFile.exists()) {
							Log.d(LOGTAG, "下载的临时文件不正确,使用存在的旧资源包");
						} else {
							dialogHandler.sendEmptyMessageDelayed(
									DIALOG_DOWNLOAD_ERROR, DELAY_TIME);
							return;
						}

					}

					// Only a verified archive updates the stored version and link.
					if (checked) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(SHARE_VERSION_KEY, remoteVersion);
						editor.putString(SHARE_LINK_KEY, remoteLink);
						editor.commit();
						Log.d(LOGTAG, "保存游戏资源版本号成功");
					}
					// Both the verified case and the fallback to the old archive enter the game.
					Intent i = new Intent();
					i.setClass(VerifyActivity.this, AppEntry.class);
					startActivity(i);
					finish();
					Log.d(LOGTAG, "开启游戏入口,结束版本更新程序");
				}
			} else {
				dialogHandler.sendEmptyMessageDelayed(DIALOG_DOWNLOAD_ERROR,
						DELAY_TIME);
			}

		}

	}

	/**
	 * class:UpdateSelfTask<BR>
	 * description:自升级<BR>
	 */
	class UpdateSelfTask extends AsyncTask<Void, Float, Boolean> implements
			ProgressCallBack {

		float speed;

		String checkVersion;
		String updateSelf;
		String speedHint;

		/**
		 * Set when update.apk is downloaded by this task; onPostExecute then does nothing and
		 * downFinished takes over.
		 */
		boolean skipPostExcute;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkVersion = getString(ResourceIdManager.getInstance().getId(
					"string.check_self_version"));
			updateSelf = getString(ResourceIdManager.getInstance().getId(
					"string.update_self_msg"));
			speedHint = getString(ResourceIdManager.getInstance().getId(
					"string.loading_speed"));

			loadingTextView.setText(checkVersion);
			loadingLayout.setVisibility(View.VISIBLE);
			loadProgressBar.setProgress(0);

		}

		@Override
		protected void onProgressUpdate(Float... values) {
			super.onProgressUpdate(values);

			if (values[0] != NULL_ARG) {
				loadingTextView.setText(String.format(updateSelf,
						values[0] + ""));
				loadProgressBar.setProgress(values[0].intValue());
			}
			if (values[1] != NULL_ARG) {
				speedTextView.setText(String.format(speedHint, values[1] + ""));
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Passes the string.fvalue value to Loader_report.report before the update check.
			String fValue = getString(ResourceIdManager.getInstance().getId("string.fvalue"));
			Loader_report.report(VerifyActivity.this, fValue);

			int selfServiceUrlId = ResourceIdManager.getInstance().getId(
					"string.update_self_url");
			int gameIdId = ResourceIdManager.getInstance().getId("string.gameid");
			JSONObject job;
			PackageManager pm = getPackageManager();
			int currentVersion;
			try {
				currentVersion = pm.getPackageInfo(getPackageName(), 0).versionCode;
				Log.d(LOGTAG, "currentVersion =" + currentVersion);
				File file = new File(AppEntryConst.FILE_PATH);
				if (!file.exists()) {
					file.mkdir();
				}

				// Requests the self-update URL with the game id and this package's versionCode; a
				// null result is shown as the network error dialog.
				job = HttpHelp.getInstance(getApplicationContext())
						.commonGetUrlRequest(
								selfServiceUrlId,
								new String[] { getString(gameIdId),
										currentVersion + "" });
				if (job == null) {
					Log.d(LOGTAG, "自身更新服务器数据信息解析错误");
					return null;
				} else {

					// A missing update key throws JSONException, and missing data, version or url
					// keys return null; each of these ends in the network error dialog.
					boolean hasUpdate = job.getBoolean(UPDATE_KEY);
					if (!hasUpdate) {
						Log.d(LOGTAG, "服务器没有自身应用的新版本");
						return false;
					} else {

						boolean containKey = job
								.has(UPDATE_SELF_DATA_KEY);
						if (!containKey) {
							Log.d(LOGTAG, "自身更新服务器数据信息没有data健");
							return null;
						} else {
							JSONObject dataJob = job
									.getJSONObject(UPDATE_SELF_DATA_KEY);
							if (dataJob == null) {
								Log.d(LOGTAG, "自身更新服务器数据信息data为空");
								return null;
							} else {
								if (!dataJob.has(UPDATE_SELF_VERSION)) {
									Log.d(LOGTAG, "自身更新服务器数据信息version健");
									return null;
								} else if (!dataJob.has(UPDATE_LINK_KEY)) {

									Log.d(LOGTAG, "自身更新服务器数据信息url健");
									return null;
								} else {

									// Example: server version 12 and a saved update.apk with
									// versionCode 12 returns true and that file is installed; a
									// saved versionCode of 11 deletes the file and downloads it
									// again.
									int remoteVersion = Integer.parseInt(dataJob
											.getString(UPDATE_SELF_VERSION));
									String updataSelfURL = dataJob
											.getString(UPDATE_LINK_KEY);
									File apkFile = new File(
											AppEntryConst.FILE_PATH + "update.apk");
									if (apkFile.exists()) {
										Log.d(LOGTAG, "存储卡存在update.apk文件");
										PackageInfo info = pm
												.getPackageArchiveInfo(
														AppEntryConst.FILE_PATH + "update.apk",
														PackageManager.GET_ACTIVITIES);

										// getPackageArchiveInfo returns null for a file it cannot
										// parse, for instance a partial download, which is then
										// downloaded again to the same path.
										if (info != null) {
											int sdVersion = info.versionCode;

											Log.d(LOGTAG,
													"存储卡上update.apk程序文件完整可以安装");
											if (sdVersion == remoteVersion) {
												Log.d(LOGTAG,
														"存储卡上update.apk版本号与服务器版本号一致");
												return true;
											} else {
												Log.d(LOGTAG,
														"存储卡上update.apk版本号与服务器版本号不一致");
												apkFile.delete();
												Log.d(LOGTAG, "删除update.apk");

											}
										} else {
											Log.d(LOGTAG,
													"存储卡上update.apk程序文件不完整不能够安装");
										}
									} else {
										Log.d(LOGTAG, "存储卡没有update.apk文件");
									}

									// isDownLoadForgound chooses between downloading here with
									// visible progress and handing the URL to UpdateService; the
									// service path returns false, so startup goes on to VeryfyTask
									// without waiting.
									if (HttpHelp.getInstance(
											getApplicationContext())
											.isDownLoadForgound(updataSelfURL)) {
										Log.d(LOGTAG,
												"自身安装没有超过大小限制在主线程中现在应用");
										int state = multiDownloadMgr.downFile(
												updataSelfURL,
												apkFile.getAbsolutePath(), this);
										skipPostExcute = true;
										if (state == MultiDownLoadManager.DOWN_NOT_ENOUGH_SPACE) {
											dialogHandler
													.sendEmptyMessage(DIALOG_NOT_ENOUGH_SPACE);
										}
										return true;
									} else {
										Log.d(LOGTAG,
												"自身安装包超过大小限制开始启动后台服务进行静默下载");
										Intent i = new Intent();
										i.putExtra("down_url", updataSelfURL);
										i.putExtra("target_file_name",
												apkFile.getAbsolutePath());
										i.setClass(VerifyActivity.this,
												UpdateService.class);
										stopService(i);
										startService(i);
										return false;

									}
								}

							}

						}

					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e(LOGTAG, "UpdateSelfTask JSONException" + Const.exceptionToString(e));
				return null;
			} catch (HttpHelp.KukaException e) {
				Log.e(LOGTAG, "UpdateSelfTask JSONException" + Const.exceptionToString(e));
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(LOGTAG, "UpdateSelfTask JSONException");
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (!skipPostExcute) {
				speedTextView.setText("");
				if (result == null) {
					dialogHandler.sendEmptyMessageDelayed(DIALOG_NET_ERROR,
							DELAY_TIME);
				} else {
					// true means update.apk matches the server version. The install screen opens
					// and installSelfApk makes onResume start VeryfyTask on return; if the file is
					// missing, nothing further happens.
					if (result) {
						File apkFile = new File(AppEntryConst.FILE_PATH + "update.apk");
						if (apkFile.exists()) {

							Log.d(LOGTAG, "has the runtime apk in sdcard");
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile),
									"application/vnd.android.package-archive");
							startActivity(intent);
							installSelfApk = true;
						}
					} else {
						Log.d(LOGTAG, "not need update apk begin veryfyTask");
						new VeryfyTask().execute();
					}
				}

			}

		}

		@Override
		public void updateProgress(float progress) {
			publishProgress(progress, NULL_ARG);
		}

		@Override
		public void updateSpeed(float speed) {
			publishProgress(NULL_ARG, speed);
		}

		@Override
		public void downFinished(int state) {

			// State 0 is failure; state 1 is success, after which the file must pass isApkCanRun
			// before the installer opens.
			switch (state) {
			case 0:
				Log.d(LOGTAG, "update.apk下载失败");
				dialogHandler.sendEmptyMessage(DIALOG_NET_ERROR);
				break;

			case 1:
				Log.d(LOGTAG, "update.apk下载成功");

				File file = new File(AppEntryConst.FILE_PATH + "update.apk");
				if (isApkCanRun(file.getAbsolutePath())) {
					Log.d(LOGTAG, "下载的update.apk存在并可以安装");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
					installSelfApk = true;
				}

			default:
				break;
			}

		}

	}

	/**
	 * 检测APK是否可以安装
	 * @param filePath APK的位置
	 * @return 可以安装反之
	 */
	public boolean isApkCanRun(String filePath) {

		boolean hasChecked = false;
		File file = new File(filePath);
		if (file.exists()) {
			PackageManager pm = getPackageManager();
			// A non-null PackageInfo means the platform could parse the archive, and that is the
			// test applied here.
			PackageInfo info = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				hasChecked = true;

			}
		}

		return hasChecked;
	}

	/**
	 * Installs the runtime in the mode given to execute: RUNTIME_STATE_SO downloads a zip of
	 * native libraries and unpacks it into app data, and RUNTIME_STATE_APK installs a runtime
	 * package. doInBackground either settles the result at once or starts a download and yields
	 * UPDATE_RUNTIME_UNHANDLE, in which case downFinished continues the flow.
	 */
	class UpdateRuntimeTask extends AsyncTask<Integer, Float, Integer> implements ProgressCallBack {
		/**
		 * 以apk形式安装
		 */
		public static final int UPDATE_RUNTIME_INSTALL_APK = 1;
		/**
		 * 异常
		 */
		public static final int UPDATE_RUNTIME_EXCEPTION = 2;
		/**
		 * 没有权限
		 */
		public static final int UPDATE_RUNTIME_NO_PERMISSION = 3;
		/**
		 * 已安装
		 */
		public static final int UPDATE_RUNTIME_INSTALLED = 4;
		/**
		 * 未处理
		 */
		public static final int UPDATE_RUNTIME_UNHANDLE = 5;

		/**
		 * Report with id 1001, kept apart from the resource archive's 1002.
		 */
		private LoadReportMgr loadReportMgr;
		String checkMsg;
		String updateMsg;
		String loading_hint;
		String speedStr;
		String store_url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// App-private data folder; libCore.so and the unpacked archive entries go here.
			store_url = "/data/data/" + getPackageName() + "/";
			checkMsg = getString(ResourceIdManager.getInstance().getId("string.check_runtime_version"));
			updateMsg = getString(ResourceIdManager.getInstance().getId("string.update_runtime_version"));
			loading_hint = getString(ResourceIdManager.getInstance().getId("string.loading_resource"));
			speedStr = getString(ResourceIdManager.getInstance().getId("string.loading_speed"));
			loadingTextView.setText(checkMsg);
			loadingLayout.setVisibility(View.VISIBLE);
			loadProgressBar.setProgress(0);
			loadReportMgr = new LoadReportMgr(VerifyActivity.this, "1001");
		};

		@Override
		protected void onProgressUpdate(Float... values) {
			super.onProgressUpdate(values);

			if (values[0] != NULL_ARG) {
				if (values[0] > FULL_ARG) {
					loadProgressBar.setProgress(100);
					loadingTextView.setText(loading_hint);
					speedTextView.setText("");

				} else {
					loadingTextView.setText(String.format(updateMsg, values[0] + ""));
					loadProgressBar.setProgress(values[0].intValue());
				}
			}
			if (values[1] != NULL_ARG) {
				speedTextView.setText(String.format(speedStr, values[1] + ""));
			}

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int state = 0;
			if (params.length < 1) {
				state = UPDATE_RUNTIME_EXCEPTION;
			} else {
				state = params[0];
				environmentState = state;
				// The report starts before the mode checks, so it also starts on the early returns
				// below.
				loadReportMgr.start();
				switch (state) {
				case RUNTIME_STATE_APK:
					/**
					 * 安装APK
					 */
					if (airLink == null || airLink.equals("")) {
						return UPDATE_RUNTIME_EXCEPTION;
					}

					// If the runtime package is already installed, no download is needed and
					// onPostExecute moves on to the resource checks.
					if (isApkInstalled("com.adobe.air")) {
						return UPDATE_RUNTIME_INSTALLED;
					}

					File storeFile = new File(AppEntryConst.FILE_PATH);
					Log.d(LOGTAG, "SAVE_PATH = " + AppEntryConst.FILE_PATH);
					if (!storeFile.exists()) {
						boolean status = storeFile.mkdir();
						Log.d(LOGTAG, "mkdir  " + status);
					}
					File file = new File(AppEntryConst.FILE_PATH,
							"Runtime.apk");
					// A Runtime.apk downloaded earlier that still parses is installed directly;
					// one that does not parse is deleted and fetched again.
					if (file.exists()) {
						boolean hasChecked = isApkCanRun(file.getAbsolutePath());

						if (hasChecked) {
							return UPDATE_RUNTIME_INSTALL_APK;
						} else {
							file.delete();
						}
					}

					int downType = multiDownloadMgr.downFile(airLink,
							file.getAbsolutePath(), this);
					if (downType == MultiDownLoadManager.DOWN_NOT_ENOUGH_SPACE) {
						dialogHandler.sendEmptyMessage(DIALOG_NOT_ENOUGH_SPACE);
					}

					// After the download is started, control leaves the switch and sets state to
					// UPDATE_RUNTIME_UNHANDLE, which onPostExecute ignores.
					break;

				case RUNTIME_STATE_SO:
					/**
					 * 安装SO
					 */
					if (airSoLink == null || airSoLink.equals("")) {
						return UPDATE_RUNTIME_EXCEPTION;
					}

					File storeFolder = new File(store_url);

					if (!storeFolder.exists()) {
						storeFolder.mkdir();
					}
					// libCore.so also acts as a marker: creating it tests that the data folder is
					// writable, and a failure switches to package mode through
					// UPDATE_RUNTIME_NO_PERMISSION.
					File coreSoFile = new File(store_url, "libCore.so");

					if (!coreSoFile.exists()) {

						try {
							coreSoFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
							return UPDATE_RUNTIME_NO_PERMISSION;
						}
					} else {
						// Example: libCore.so exists and so_version is 1, so the runtime counts as
						// installed; libCore.so exists but so_version is 0 (never recorded), so
						// the archive is downloaded again.
						if (sharedPreferences.getInt(SHARE_SO_VERSION, 0) == SO_SUCCESS_VERSION) {
							return UPDATE_RUNTIME_INSTALLED;
						}
					}

					// Downloads to armb.zip.tmp; downFinished checks its MD5 against airSoCheckSum
					// before replacing armb.zip.
					int soDownType = multiDownloadMgr.downFile(airSoLink,
							AppEntryConst.FILE_PATH + "armb.zip.tmp", this);
					if (soDownType == MultiDownLoadManager.DOWN_NOT_ENOUGH_SPACE) {
						dialogHandler.sendEmptyMessage(DIALOG_NOT_ENOUGH_SPACE);
					}

					return UPDATE_RUNTIME_UNHANDLE;

				default:
					break;
				}
				state = UPDATE_RUNTIME_UNHANDLE;
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only four results act here; UPDATE_RUNTIME_UNHANDLE leaves the next step to
			// downFinished.
			switch (result) {
			case UPDATE_RUNTIME_INSTALLED:
				loadReportMgr.terminal();	//运行环境软件已安装，不需要下载
				fileLoadHandler.sendEmptyMessage(0);
				break;

			case UPDATE_RUNTIME_INSTALL_APK:
				loadReportMgr.terminal();
				File file = new File(AppEntryConst.FILE_PATH
						+ "Runtime.apk");

				if (isApkCanRun(file.getAbsolutePath())) {
					Log.d(LOGTAG, "has the runtime apk in sdcard");
					Intent intent = new Intent();

					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
					installRuntimeApk = true;
				}

				break;

			case UPDATE_RUNTIME_EXCEPTION:
				dialogHandler.sendEmptyMessage(DIALOG_RUNTIME_ERROR);
				break;
			case UPDATE_RUNTIME_NO_PERMISSION:
				// The library cannot be written into app data, so package mode is tried instead.
				new UpdateRuntimeTask().execute(RUNTIME_STATE_APK);
				break;

			default:
				break;
			}
		}

		@Override
		public void updateProgress(float progress) {
			publishProgress(progress, NULL_ARG);
			loadReportMgr.update((int) progress);
		}

		@Override
		public void updateSpeed(float speed) {
			publishProgress(NULL_ARG, speed);
		}

		@Override
		public void downFinished(int state) {

			Log.d(LOGTAG, "下载运行环境结束，状态：" + state);

			if (state == 1) {

				loadReportMgr.terminal();
				// Branches on the static environmentState set in doInBackground.
				switch (environmentState) {
				case RUNTIME_STATE_SO:
					// Publishing 101, which is above FULL_ARG, swaps the progress text for the
					// loading hint while the archive is unpacked.
					publishProgress(FULL_ARG + 1, NULL_ARG);
					File tempZip = new File(AppEntryConst.FILE_PATH + "armb.zip.tmp");
					String md5 = RenRenGamesKitMD5Util.getMD5Hash(AppEntryConst.FILE_PATH
							+ "armb.zip.tmp");
					File soZip = new File(AppEntryConst.FILE_PATH + "armb.zip");
					// Same rule as for the resource archive: a verified download replaces
					// armb.zip, a bad one falls back to an existing armb.zip, and with neither the
					// download error dialog is shown.
					if (md5 != null && md5.equals(airSoCheckSum)) {
						if (soZip.exists()) {
							soZip.delete();
						}

						tempZip.renameTo(soZip);
					} else {
						Log.d(LOGTAG, "下载的游戏资源MD5不正确");
						if (!soZip.exists()) {
							dialogHandler.sendEmptyMessage(DIALOG_DOWNLOAD_ERROR);
							return;
						} else {
							Log.d(LOGTAG, "下载的临时文件不正确,使用存在的旧资源包");
						}

					}
					try {
						ZipFile zipFile = new ZipFile(AppEntryConst.FILE_PATH + "armb.zip");
						ZipEntry entry;
						Enumeration<? extends ZipEntry> enumeration = zipFile
								.entries();
						while (enumeration.hasMoreElements()) {
							entry = enumeration.nextElement();
							String entryName = entry.getName();
							// Drops the first path segment; for example, armeabi/libCore.so
							// becomes libCore.so under store_url. A name without a slash is kept
							// whole, because indexOf returns -1 and substring starts at 0.
							String so = entryName.substring(entryName
									.indexOf("/") + 1);
							// Canonical paths are compared, so an entry such as x/../../other that
							// resolves outside store_url is skipped instead of written.
							if (!isInsideFolder(new File(store_url), new File(store_url + so))) {
								Log.d(LOGTAG, "skip entry " + entryName);
								continue;
							}
							HttpHelp.getInstance(getApplicationContext())
							.downLoadFile(
									zipFile.getInputStream(entry),
									store_url + so);

						}
						zipFile.close();

					} catch (IOException e) {
						dialogHandler.sendEmptyMessage(DIALOG_RUNTIME_ERROR);
						e.printStackTrace();
						return;
					}
					// Recorded only after every entry has been written, so a failed unpack leaves
					// so_version unset and a later run downloads again.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt(SHARE_SO_VERSION, SO_SUCCESS_VERSION);
					editor.commit();
					fileLoadHandler.sendEmptyMessage(0);
					break;

				// If Runtime.apk cannot be parsed, control falls into default and shows the
				// runtime error dialog.
				case RUNTIME_STATE_APK:
					File file = new File(AppEntryConst.FILE_PATH
							+ "Runtime.apk");

					if (isApkCanRun(file.getAbsolutePath())) {
						Log.d(LOGTAG, "has the runtime apk in sdcard");
						Intent intent = new Intent();

						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						startActivity(intent);
						installRuntimeApk = true;
						break;
					}

				default:
					dialogHandler.sendEmptyMessage(DIALOG_RUNTIME_ERROR);
					break;
				}
			} else {
				dialogHandler.sendEmptyMessage(DIALOG_RUNTIME_ERROR);
			}

		}

	}

	/**
	 * 检测相应包名的程序是否安装
	 * @param packageName 包名
	 * @return true 安装 或
	 *         false 没有安装
	 */
	public boolean isApkInstalled(String packageName) {
		boolean isIntalled = false;
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is caught here and treated as not installed.
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}

		if (packageInfo == null) {
			Log.d(LOGTAG, packageName + " 没有安装");
		} else {
			isIntalled = true;
			Log.d(LOGTAG, packageName + " 已经安装安装");
		}
		return isIntalled;
	}


	/**
	 * Reads the ver attribute of any element in the bundled version file into
	 * innerResourceVersion. At the end of the document or on a parse error, it posts
	 * fileLoadHandler again so the decision can be made with the version now known.
	 */
	class InnerVersionHandler extends DefaultHandler {
		
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// Turning an unchanged empty string into null stops fileLoadHandler from starting this
			// parse again on its next pass.
			if (innerResourceVersion != null && innerResourceVersion.equals("")) {
				innerResourceVersion = null;
				Log.d(LOGTAG, "内资资源版本号解析失败");
			}
			exit();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			for (int i = 0; i < attributes.getLength(); i++) {
				String key = attributes.getLocalName(i);
				String value = attributes.getValue(i);
				// If several elements carry ver, the last one read wins.
				if (key.equals(SHARE_INNER_VERSION_KEY)) {
					innerResourceVersion = value;
					Log.d(LOGTAG, "innerResourceVersion version is "
							+ innerResourceVersion);
				}

			}

		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			super.error(exception);
			Log.e(LOGTAG, "InnerVersionHandler error=" + exception.toString());
			innerResourceVersion = null;
			exit();
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			super.fatalError(exception);
			Log.e(LOGTAG,
					"InnerVersionHandler fatalError=" + exception.toString());
			innerResourceVersion = null;
			exit();
		}
		
		public void exit(){
			fileLoadHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Parses assets/version/version.xml with InnerVersionHandler off the main thread; the handler
	 * itself posts fileLoadHandler when it is done.
	 */
	class GetInnerResourceVerTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(new InnerVersionHandler());
				String fileString = "version" + "/" + "version.xml";
				AssetManager assetManager = getResources().getAssets();
				InputStream is = assetManager.open(fileString);
				InputSource inputSource = new InputSource(is);
				reader.parse(inputSource);
				is.close();
				return true;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only null, from a SAX or IO failure, reaches this path; it marks the bundled version
			// as unusable.
			if (result == null) {
				Log.e(LOGTAG, "内置版本解析出错");
				innerResourceVersion = null;
				fileLoadHandler.sendEmptyMessage(0);
			}

		}

	}

	/**
	 * Fetches the remote descriptor from string.update_url and parses it with VeryfiHandler, whose
	 * endDocument starts the runtime step; a network or parse failure shows the network error
	 * dialog.
	 */
	class VeryfyTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String updateMsg = getString(ResourceIdManager.getInstance().getId("string.check_zip_version"));

			loadingTextView.setText(updateMsg);
			loadingLayout.setVisibility(View.VISIBLE);
			loadProgressBar.setProgress(0);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(new VeryfiHandler());

				String update_url = getString(ResourceIdManager.getInstance().getId("string.update_url"));

				URL url = new URL(update_url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				InputSource inputSource = new InputSource(is);
				reader.parse(inputSource);
				is.close();
				conn.disconnect();
				return true;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();

			} catch (SAXException e) {
				e.printStackTrace();
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == null) {
				dialogHandler.sendEmptyMessage(DIALOG_NET_ERROR);
			}

		}

	}

	/**
	 * Copies the descriptor's attributes into the activity fields, whichever element they sit on.
	 */
	class VeryfiHandler extends DefaultHandler {

		@Override
		public void endDocument() throws SAXException {

			super.endDocument();
			Log.d(LOGTAG, "完成游戏资源版本信息的解析 remoteVersion=" + remoteVersion
					+ ";remoteLink=" + remoteLink);


			// Runs only after the whole descriptor is read, so all attributes it contains have
			// been stored before the runtime step reads them.
			startUpdateRuntimeHandler.sendEmptyMessage(0);

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			for (int i = 0; i < attributes.getLength(); i++) {
				String key = attributes.getLocalName(i);
				String value = attributes.getValue(i);

				if (key.equals(SHARE_VERSION_KEY)) {
					remoteVersion = value;
					Log.d(LOGTAG, "remote version is " + remoteVersion);
				}
				if (key.equals(SHARE_LINK_KEY)) {
					remoteLink = value;
				}
				if (key.equals(AIR_LINK_KEY)) {
					airLink = value;
				}
				if (key.equals(AIR_SO_KEY)) {
					airSoLink = value;
				}

				if (key.equals(CHECKSUM_KEY)) {
					// A checksum belongs to whichever link is the first attribute of its element.
					// Example: an element with link then checksum sets remoteCheckSum, one with
					// airsolink then checksum sets airSoCheckSum, and any other order sets
					// neither.
					if (attributes.getLocalName(0).equals(SHARE_LINK_KEY)) {
						remoteCheckSum = value;
					}
					if (attributes.getLocalName(0).equals(AIR_SO_KEY)) {
						airSoCheckSum = value;
					}

				}
			}
		}

	}

	// MessageHandler=====================================
	class MessageHandler extends DefaultHandler {

		/**
		 * Closes the serialized copy and queues the full archive download through
		 * downLoadResourceHandler, so in both processConfigXml and DOWNLOAD_PROCESS_XML the end of
		 * the config parse is what starts it.
		 */
		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			try {
				xmlSerializer.endDocument();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			downLoadResourceHandler.sendEmptyMessage(DOWNLOAD_ZIP_XML);

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			String s = new String(ch, start, length);
			System.out.println("characters=" + s);
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			try {
				xmlSerializer.startDocument("UTF-8", true);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			System.out.println("startElement" + "uri=" + uri + ";localName ="
					+ localName + ";" + "qName=" + qName);
			System.out.println("attributes =" + attributes.toString());
			try {
				// Each start tag is written again with its attributes in their original order, so
				// the output mirrors the input except for fvalue.
				xmlSerializer.startTag("", localName);

				for (int i = 0, l = attributes.getLength(); i < l; i++) {
					String value = attributes.getValue(i);

					String key = attributes.getLocalName(i);

					// Example: an fvalue attribute in the file is written out with the value of
					// the string.fvalue resource instead of its own.
					if (key.equals(fvalueKey)) {

						value = getResources().getString(
								ResourceIdManager.getInstance().getId(
										"string.fvalue"));
						Log.d(LOGTAG, "chage fvalue to" + value);
					}
					xmlSerializer.attribute("", key, value);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			System.out.println("endElement" + "uri=" + uri + ";localName ="
					+ localName + ";" + "qName=" + qName);
			try {
				xmlSerializer.endTag("", localName);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Writes the re-serialized config held in xmlWriter as an entry named configEntryName, saves
	 * the remote version and link, and enters the game; processConfigXml must have set
	 * configEntryName beforehand.
	 */
	class ZipFileTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			String hint = getString(ResourceIdManager.getInstance().getId("string.zip_msg"));
			loadingTextView.setText(hint);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				File file = new File(AppEntryConst.FILE_PATH + "szcsj.zip");

				if (!file.exists()) {
					return false;
				}

				ZipOutputStream zout = new ZipOutputStream(
						new FileOutputStream(file));

				// Without a config entry name the task returns false before writing, but
				// onPostExecute ignores the result and still enters the game.
				if (configEntryName == null) {
					return false;
				}
				ZipEntry zipEntry = new ZipEntry(configEntryName);

				zout.putNextEntry(zipEntry);
				zout.write(xmlWriter.toString().getBytes());
				Log.d(LOGTAG, "zip in the file " + configEntryName);

				zout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(SHARE_VERSION_KEY, remoteVersion);
			editor.putString(SHARE_LINK_KEY, remoteLink);
			editor.commit();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Intent i = new Intent();
			i.setClass(VerifyActivity.this, AppEntry.class);
			startActivity(i);
			finish();

		}

	}

	/**
	 * 检查手机上是否有安装的自带游戏资源
	 * @return
	 */
	public boolean isLoadInnerResource() {

		boolean hasCopy = false;
		try {
			// Lists assets/version; an IO error leaves hasCopy false.
			String[] list = getAssets().list("version");

			for (String s : list) {
				if (s.equals("version.xml")) {
					hasCopy = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOGTAG, "isLoadInnerResource list files ioexception");
		}
		// Example: version.xml bundled and nothing stored gives true; version.xml bundled but a
		// version stored after a download gives false; no version.xml gives false.
		if (hasCopy && sharedPreferences.getString(SHARE_VERSION_KEY, "").equals("")) {
			hasCopy = true;
		} else {
			hasCopy = false;
		}

		return hasCopy;

	}

	public String getLocalVersion() {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder builder;
		InputStream is = null;
		try {
			builder = builderFactory.newDocumentBuilder();
			String fileString = "version" + "/" + "version.xml";
			AssetManager assetManager = getResources().getAssets();
			is = assetManager.open(fileString);

			if (is != null) {
				Document doc = builder.parse(is);
				Element versionElement = doc.getDocumentElement();
				NodeList configNodeList = versionElement
						.getElementsByTagName("config");

			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.d(LOGTAG, e.toString());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return "";

	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Adding the separator to the prefix stops a sibling such as /data/data/pkgX from passing
		// as inside /data/data/pkg.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	public boolean hasInnerLib() {
		boolean hasLib = false;
		String packageName = getPackageName();
		// Looks in the app's lib folder, which is not the store_url folder where UpdateRuntimeTask
		// unpacks downloaded libraries.
		String libPath = "/data/data/" + packageName + "/lib/libCore.so";
		File libFile = new File(libPath);
		if (libFile.exists()) {
			Log.d(LOGTAG, "GetNativeLibraryPath = " + libPath);
			hasLib = true;
		}

		return hasLib;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		String noSdCardHint = getString(ResourceIdManager.getInstance().getId("string.no_sdcard_hint"));
		String confirmMsg = getString(ResourceIdManager.getInstance().getId("string.confirm_msg"));
		String netErrorHint = getString(ResourceIdManager.getInstance().getId("string.network_error_hint"));
		String net3GHint = getString(ResourceIdManager.getInstance().getId("string.network_3g_hint"));
		String continueMsg = getString(ResourceIdManager.getInstance().getId("string.continue_download"));
		String changeMsg = getString(ResourceIdManager.getInstance().getId("string.change_network"));
		String screenMsg = getString(ResourceIdManager.getInstance().getId("string.screen_hint"));
		String sizeContinue = getString(ResourceIdManager.getInstance().getId("string.continue_btn"));
		String downError = getString(ResourceIdManager.getInstance().getId("string.down_load_error"));
		String exitApp = getString(ResourceIdManager.getInstance().getId("string.exit_btn_msg"));
		String contiueApp = getString(ResourceIdManager.getInstance().getId("string.continue_btn"));
		String runtimeError = getString(ResourceIdManager.getInstance().getId("string.runtime_error_hint"));
		
		String defaultString = getString(ResourceIdManager.getInstance().getId("string.sdcard_not_enough_space"));
		
		Dialog dialog;
		// Every dialog here is non-cancelable, so the user must press a button, which either
		// finishes the activity or restarts a step.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_NET_ERROR:

			builder.setMessage(netErrorHint)
					.setCancelable(false)
					.setPositiveButton(confirmMsg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									VerifyActivity.this.finish();
								}
							});
			dialog = builder.create();
			break;

		case DIALOG_SDCARD_ERROR:

			builder.setMessage(noSdCardHint)
					.setCancelable(false)
					.setPositiveButton(confirmMsg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									VerifyActivity.this.finish();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_3G_HINT:

			builder.setMessage(net3GHint)
					.setCancelable(false)
					.setPositiveButton(continueMsg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Continuing on mobile data runs the same screen check as the
									// WiFi path.
									checkScreenHandler.sendEmptyMessage(0);
								}
							})
					.setNegativeButton(changeMsg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Opens the WiFi picker and ends this activity, so the checks
									// start over on the next launch.
									Intent wifiIntent = new Intent();
									wifiIntent
											.setAction("android.net.wifi.PICK_WIFI_NETWORK");
									startActivity(wifiIntent);
									VerifyActivity.this.finish();
								}
							});
			dialog = builder.create();
			break;

		case DIALOG_SCREEN_MIN:

			builder.setMessage(screenMsg).setCancelable(false)
					.setPositiveButton(sizeContinue, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new UpdateSelfTask().execute();

						}
					});
			dialog = builder.create();
			break;

		case DIALOG_DOWNLOAD_ERROR:

			builder.setMessage(downError)
					.setCancelable(false)
					.setPositiveButton(contiueApp,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Retry always downloads the full archive again, whichever
									// step failed.
									new DownLoadTask().execute(DOWNLOAD_ZIP_XML);
									Log.d(LOGTAG,
											"the file not exist download again");
								}
							})
					.setNegativeButton(exitApp,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									VerifyActivity.this.finish();
									Log.d(LOGTAG,
											"the file not exist finish the application");
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_RUNTIME_ERROR:
			builder.setMessage(runtimeError)
					.setCancelable(false)
					.setPositiveButton(contiueApp, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Retry restarts in library mode even when the failure came
									// from package mode.
									new UpdateRuntimeTask().execute(RUNTIME_STATE_SO);
								}
							}).setNegativeButton(exitApp, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									VerifyActivity.this.finish();
									Log.d(LOGTAG, "runtime erorr finish the app");
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_NOT_ENOUGH_SPACE:
			builder.setMessage(defaultString)
			.setCancelable(false)
			.setPositiveButton(confirmMsg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					VerifyActivity.this.finish();
					Log.d(LOGTAG, "DIALOG_NOT_ENOUGH_SPACE finish the app");
				}
			});
	dialog = builder.create();
	break;
			

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

}

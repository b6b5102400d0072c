/*
 * Static helpers for an Android solar-monitoring client: dp and px conversion, date strings and
 * week, month and year bounds, bitmap saving and downscaling, signed request URLs, device-code and
 * collector-type lookup, and ListView sizing. The URL builders read a token and a secret that
 * SharedPreferencesUtils must already hold. They sign a millisecond salt plus those values and the
 * query with Misc.sha1StrLowerCase. Device checks use the DEVICE_TYPE constants, where each type
 * owns a 256-code band that starts at its constant. The public static lists are process-wide
 * caches that any screen may read or replace.
 */
package com.calmeto.smartclient.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calmeto.aiduopv.R;
import com.calmeto.smartclient.bean.CaijiqiBean;
import com.calmeto.smartclient.bean.DeviceBean;
import com.calmeto.smartclient.bean.Jianceyibean;
import com.calmeto.smartclient.bean.NibainqiBean;
import com.calmeto.smartclient.bean.Nibainqiinfo;
import com.calmeto.smartclient.bean.Plantlistbean;
import com.calmeto.smartclient.bean.RspPlantCarousel;
import com.calmeto.smartclient.bean.Venderplant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;

@SuppressLint("SimpleDateFormat")
public class Utils {

	public static String vcode;

	/**
	 * Shared mutable ArrayLists with no locking; ArrayList is not synchronized, so use from more
	 * than one thread needs outside coordination.
	 */
	public static List<RspPlantCarousel> carousels = new ArrayList<RspPlantCarousel>();

	public static List<NibainqiBean> nibainqidata = new ArrayList<NibainqiBean>();

	public static List<Jianceyibean> jianceyi = new ArrayList<Jianceyibean>();

	public static List<DeviceBean> dianbiao = new ArrayList<DeviceBean>();

	public static List<DeviceBean> huiliuxiang = new ArrayList<DeviceBean>();

	public static List<DeviceBean> fanggudao = new ArrayList<DeviceBean>();

	public static List<CaijiqiBean> caijiqi = new ArrayList<CaijiqiBean>();

	public static List<Nibainqiinfo> alldevice = new ArrayList<Nibainqiinfo>();

	public static List<Plantlistbean> data = new ArrayList<Plantlistbean>();

	public static List<Venderplant> plantdatas = new ArrayList<Venderplant>();

	public static boolean is2D = true;

	/**
	 * Each constant is the low end of a 256-wide band tested by the is* methods below; for
	 * example, 0x200 is 512, and isInverter accepts 512 to 767.
	 */
	public static final int DEVICE_TYPE_COLLECTOR = 0x100;
	public static final int DEVICE_TYPE_INVERTER = 0x200;
	public static final int DEVICE_TYPE_ENV_MONITOR = 0x300;
	public static final int DEVICE_TYPE_SUPPLY_METER = 0x400;
	public static final int DEVICE_TYPE_COMBINER_BOX = 0x500;
	public static final int DEVICE_TYPE_CAMERA = 0x600;
	public static final int DEVICE_TYPE_BATTERY = 0x700;
	public static final int DEVICE_TYPE_FANGGUDAO = 0xA00;

	public static int dp2px(int dp, Context context) {
		// The applyDimension result is truncated by the cast, whereas dip2px rounds; at density
		// 2.625, 3 dp gives 7.875, which becomes 7 here and 8 in dip2px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input; at
		// density 3, 10.2 dp gives 30.6 + 0.5, which becomes 31.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse rounding: 100 px at density 3 is 33.33, and 33.33 + 0.5 is cast down to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith(""))
			return true;
		else
			return false;
	}

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Stays 1 until setDensity is called; nothing here reads display metrics into it.
	 */
	private static float density = 1;
	/**
	 * Captured once when the class loads, so getFormatDate keeps using this locale after the
	 * device default changes, unless the field is reassigned.
	 */
	public static Locale formatlocale = Locale.getDefault();

	/**
	 * 文件存储根目录
	 */
	public final static String savePath = Environment
			.getExternalStorageDirectory() + "/SmartClient/";

	static class EncipherConst {
		public static final String m_strKey1 = "";
		public static final String m_strKey2 = "hjkl;'qwertyuiop";
		public static final String m_strKey3 = "";
		public static final String m_strKey4 = "";
		public static final String m_strKey5 = "";
		public static final String m_strKey6 = "";
		public static final String m_strKeya = "";
		public static final String m_strKeyb = "";
		public static final String m_strKeyc = "";
		public static final String m_strKeyd = "";
		public static final String m_strKeye = "";
	}

	/**
	 * Values returned by pn2Type; it also returns -1 for a null or empty PN and 0 when no prefix
	 * list matches.
	 */
	public static final int COLLECTOR_KIT = 1;
	public static final int COLLECTOR_RTU = 2;
	public static final int COLLECTOR_PLUG = 3;
	public static final int COLLECTOR_BOX = 4;

	/**
	 * pn2Type compares only the first character of a PN against these arrays, testing RTU, then
	 * KIT, then BOX, then PLUG; a character present in two arrays resolves to the earlier one.
	 */
	private static final String[] RTU_PREFIXS = new String[] { "", "", "", "" };
	private static final String[] KIT_PREFIXS = new String[] { "", "", "" };
	private static final String[] BOX_PREFIXS = new String[] { "", "", "", "",
			"", "", "" };
	private static final String[] PLUG_PREFIXS = new String[] { "", "", "",
			"", "" };

	public static String getPhotoPath() {
		// Only a file name is built, with no directory; two calls within the same millisecond
		// return the same name.
		return System.currentTimeMillis() + ".jpg";
	}

	public static String list2String(List<String> list) {
		String value = "";
		for (int i = 0; i < list.size(); i++) {
			if (i != (list.size() - 1))
				value = value + list.get(i) + "," + list.get(i) + ";";
			else
				value = value + list.get(i) + "," + list.get(i);
		}
		return value;
	}

	public static float getDensity() {
		return density;
	}

	public static void setDensity(float density) {
		// The parameter shadows the field, so the class name is needed to reach the static.
		Utils.density = density;
	}

	public static String fomaturl(Context mcontext, String url) {
		// The lang parameter is appended before signing, so the signed text includes it.
		if (Locale.getDefault().getLanguage().equals("")) {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		} else {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		}
		String token = SharedPreferencesUtils.get(mcontext, "token");
		// The current time in milliseconds serves as the salt, so every call produces a different
		// sign even for the same url.
		String salt = System.currentTimeMillis() + "";
		String pwd = SharedPreferencesUtils.get(mcontext, "secret");
		// The hash input is salt, then secret, then token, then the url with lang; the receiving
		// side must hash the same concatenation in this order.
		String sign = Misc.sha1StrLowerCase((salt + pwd + token + url)
				.getBytes());
		// The url is appended directly after the token value, so it must start with "&" to form
		// separate query parameters.
		String result_uRLStr = Misc.printf2Str(
				"https://www.solarcloud.example/ws?sign=%s&salt=%s&token=%s%s",
				sign, salt, token, url);
		return result_uRLStr;

	}

	public static String DateFormat(String formatstring, Date date) {
		// A new SimpleDateFormat is built per call, with the default locale and time zone; these
		// formatter instances are not thread-safe to share.
		SimpleDateFormat sformat = new SimpleDateFormat(formatstring);
		return sformat.format(date);
	}

	public static String DateFormatString(String formatstring, String format,
			String date) throws ParseException {
		SimpleDateFormat sformat = new SimpleDateFormat(formatstring);
		SimpleDateFormat sformatnew = new SimpleDateFormat(format);
		// parse throws ParseException when date does not match formatstring; for example, "HHmm"
		// to "HH:mm" turns "0930" into "09:30".
		Date newdate = sformat.parse(date);
		return sformatnew.format(newdate);
	}

	public static String getFormatDate(Date currDate, String strformat) {
		String strDate = "";
		// A null date yields an empty string, not null.
		if (currDate == null) {
			strDate = "";

		} else {
			try {
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(strformat,
						formatlocale);
				strDate = dtFormatdB.format(currDate);
			} catch (Exception ex) {
				// Reached when strformat is an invalid pattern, since the constructor throws
				// IllegalArgumentException; the value then falls back to TIME_FORMAT, and it is
				// null only if that also fails.
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(
						TIME_FORMAT, formatlocale);
				strDate = null;
				try {
					strDate = dtFormatdB.format(currDate);
				} catch (Exception e) {

				}
			}
		}
		return strDate;
	}

	public static String getFormatDate(String currDate,
			String formatofcurrDate, String tagetformat) {
		SimpleDateFormat dtFormatdB = null;
		String strDate = null;
		// A null input returns null, and any parse failure is swallowed below and also returns
		// null; a bad target pattern instead falls back to TIME_FORMAT inside the Date overload.
		if (currDate == null) {
			return strDate;
		}
		try {

			dtFormatdB = new SimpleDateFormat(formatofcurrDate, formatlocale);
			Date mDate = dtFormatdB.parse(currDate);

			strDate = getFormatDate(mDate, tagetformat);

		} catch (Exception ex) {
		}

		return strDate;
	}

	public static void save(Bitmap bm, File savePath) throws IOException {
		// A null bitmap or a null path returns quietly without writing anything.
		if (bm == null) {
			return;
		}
		if (savePath == null) {
			return;
		}
		// Missing parent directories are created first so that createNewFile and the output stream
		// can open the file.
		if (!savePath.getParentFile().exists()) {
			savePath.getParentFile().mkdirs();
		}
		if (!savePath.exists()) {
			savePath.createNewFile();
		}
		// JPEG at quality 100 is the least lossy setting, but any transparency in the bitmap is
		// not kept.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(
				savePath));
	}

	public static Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division allows up to 103,423 bytes, since 103,423 / 1024 is 100, which is not
		// greater than 100; quality steps down 90, 80 and so on from the first retry.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The decoded bitmap keeps the original pixel dimensions; only JPEG detail is reduced.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;
	}

	public static String getNumberFormat(String formatstr) {
		return String.format("", Float.parseFloat(formatstr));
	}

	/** text cut after its places-th decimal; a whole number, or one with fewer decimals, stays as it is */
	public static String cutDecimals(String text, int places) {
		int dot = text.indexOf(".");
		// With "12.3456" and 2, dot is 2 and the end is min(7, 5) = 5, giving "12.34"; with 0
		// places, "7.9" becomes "7." because the dot itself is kept.
		return dot < 0 ? text : text.substring(0, Math.min(text.length(), dot + 1 + places));
	}

	public static String fromKwhtoMwh(String formatstr) {
		// The value is parsed again in each test; a non-numeric string throws
		// NumberFormatException from parseFloat.
		if (Float.parseFloat(formatstr) >= 1000000) {
			return String.format("", (Float.parseFloat(formatstr) / 1000000))
					+ "";
		} else if (Float.parseFloat(formatstr) >= 1000) {
			return String.format("", (Float.parseFloat(formatstr) / 1000)) + "";
		} else {
			return String.format("", Float.parseFloat(formatstr)) + "";
		}
	}

	public static String fromKwtoMw(String formatstr) {
		if (Float.parseFloat(formatstr) >= 1000000) {
			// The int cast is applied before dividing, so integer division truncates: "1999.9"
			// becomes 1999, and 1999 / 1000 is 1.
			return String.format("",
					((int) Double.parseDouble(formatstr) / 1000000)) + "";
		} else if (Float.parseFloat(formatstr) >= 1000) {
			return String.format("", ((int) Double.parseDouble(formatstr) / 1000))
					+ "";
		} else {
			return String.format("", (int) Double.parseDouble(formatstr)) + "";
		}
	}

	public static String fromKGtoT(String formatstr) {
		// One threshold only: values of at least 1000 are divided by 1000 before formatting, so
		// 2500 passes 2.5.
		if (Float.parseFloat(formatstr) >= 1000) {
			return String.format("", (Float.parseFloat(formatstr) / 1000))
					+ "";
		} else {
			return String.format("", Float.parseFloat(formatstr)) + "";
		}
	}

	public static String numberFormat(String text) {
		// BigDecimal throws NumberFormatException for non-numeric text.
		BigDecimal bd = new BigDecimal(text);
		// The pattern groups by thousands and always shows two decimals with DecimalFormat's
		// default HALF_EVEN rounding; "1234.5" gives "1,234.50". Because the integer part has no 0
		// digit, 0.5 gives ".50". The separators follow the default locale.
		DecimalFormat df = new DecimalFormat(",###,###.00");
		return df.format(bd);
	}

	public static Bitmap decodeBitmap(String strPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 先设置decode不解析，否则会加载到内存中

		// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
		// pixels.
		BitmapFactory.decodeFile(strPath, opts);

		float realWidth = opts.outWidth; // 图片的真实宽度值
		float realHeight = opts.outHeight; // 图片的真实高度值
		int scale = 1; // 缩放的比例
		System.out.println("" + realHeight + "" + realWidth);
		if (realHeight > realWidth)
			realWidth = realHeight;

		// The longer side is divided by 100 and truncated, with a minimum of 1; for a 4000x3000
		// file the scale is 40, and the decoder rounds inSampleSize down to a power of two, 32,
		// giving about 125x93.
		scale = (int) (realWidth / 100f); // 计算缩放比例
		if (scale <= 0)
			scale = 1;

		opts.inSampleSize = scale; // 设置decode使用的缩放比例
		opts.inJustDecodeBounds = false; // 设置decode解析图片

		Bitmap bMapRotate = BitmapFactory.decodeFile(strPath, opts);
		int realWidth1 = bMapRotate.getWidth();
		int realHeight1 = bMapRotate.getHeight();
		System.out.println("" + realHeight1 + "" + realWidth1);
		return bMapRotate;

	}

	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// Width and height scale independently to hit newWidth by newHeight exactly, so the aspect
		// ratio can change; 200x100 to 100x100 uses factors 0.5 and 1.0.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		// The result stays 0 for normal orientation, a missing tag, mirrored or transposed
		// orientations, or an IOException while reading the file.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry; on newer Android releases this call reports only
		// the caller's own services.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// className must equal the full qualified class name exactly; a simple name never
			// matches.
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public static void showToast(Context context, String text) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int text) {
		// This overload takes a string resource id, not a number to display.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加密函数
	 * 
	 * @param strPasswd
	 *            待加密字符串
	 * @return 返回加密后的字符串
	 */
	public static String EncodePasswd(String strPasswd) {
		int i, n;
		char m;
		char mid;
		String strDes = new String("");
		String strSrc = new String();
		String strEncodePasswd = new String();

		if (strPasswd == null || strPasswd.length() == 0) {
			return "";
		}

		strDes = "";

		// 对于长度小于8的密码，使用字符填充，并作为新密码进行加密。
		while (strPasswd.length() < 8) {
			// Short passwords are padded with char code 1 up to 8 characters; DecodePasswd cuts
			// its output at the first such character to remove the padding.
			strPasswd += (char) 1;
		}

		m = 0;
		for (i = 0; i <= strPasswd.length() - 1; i++) {
			while (true) {
				// 从随机值向下寻找使异或结果落在0~90之间的字符
				for (m = (char) Math.rint(Math.random() * 100); m > 0; m--) {
					n = m ^ strPasswd.charAt(i);
					if (n >= 0 && n <= 90)
						break;
				}
				n = m ^ strPasswd.charAt(i);
				if (n > 93) {
					mid = 0;
				} else {
					mid = strDes.charAt(n);
				}
				if (m <= '#' || m >= 'z' || m == '|' || m == '\''
						|| m == ',' || mid == ',' || mid == '|'
						|| mid == '\'') {
					continue;
				} else {
					break;
				}
			}
			char temp = strDes.charAt(m ^ strPasswd.charAt(i));
			strEncodePasswd += m;
			strEncodePasswd += temp;
		}
		return strEncodePasswd;
	}

	/**
	 * 解密函数
	 * 
	 * @param varCode
	 *            待解密字符串
	 * @return 返回解密后的字符串
	 */
	public static String DecodePasswd(String varCode) {
		int i, n;
		char ch;
		String strDes = new String();
		String strSrc = new String();
		String strEncodePasswd = new String();

		if (varCode == null || varCode.length() == 0) {
			return "";
		}

		strSrc = "";

		if (varCode.length() % 2 == 1) {
			varCode += "";
		}

		for (i = 0; i <= varCode.length() / 2 - 1; i++) {
			ch = varCode.charAt(i * 2);
			n = strSrc.indexOf(varCode.charAt(i * 2 + 1));
			ch ^= n;
			strEncodePasswd += ch;
		}

		// indexOf(int) finds the char with code 1; i > 0 means a string whose padding starts at
		// index 0 is left uncut.
		i = strEncodePasswd.indexOf(1);
		if (i > 0)
			strEncodePasswd = strEncodePasswd.substring(0, i);

		return strEncodePasswd;
	}

	/**
	 * 从assets 文件夹中获取文件并读取数据
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFromAssets(Context context, String fileName) {
		// Any failure, such as a missing asset, is printed, and the method returns "" rather than
		// null.
		String result = "";
		try {
			InputStream in = context.getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			// EncodingUtils from the legacy Apache HTTP classes decodes the bytes as UTF-8.
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String[] getCountrys(Context context, String result) {

		String[] country = null;

		try {
			JSONArray array = new JSONArray(result);
			// Any parse error, or a non-object entry for which optJSONObject returns null and the
			// next call throws, yields null rather than a partial array.
			country = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				country[i] = array.optJSONObject(i).optString("");
			}
		} catch (Exception e) {
			country = null;
		}
		return country;
	}

	public static String[] getPrivinces(Context context, String result,
			int country_position) {
		String[] privinces = null;

		try {
			JSONArray array = new JSONArray(result);
			// country_position indexes the top-level array; an out-of-range index makes
			// optJSONObject return null, and the resulting exception turns the whole result into
			// null.
			JSONArray privinces_json = array.optJSONObject(country_position)
					.getJSONArray("");
			privinces = new String[privinces_json.length()];
			for (int j = 0; j < privinces_json.length(); j++) {
				privinces[j] = privinces_json.optJSONObject(j).optString(
						"");
			}

		} catch (Exception e) {
			privinces = null;
		}
		return privinces;
	}

	public static String[] getcity(Context context, String result,
			int country_position, int privice_postion) {

		String[] city = null;
		try {
			JSONArray array = new JSONArray(result);
			JSONArray provinces_array = array.optJSONObject(country_position)
					.getJSONArray("");
			// One level deeper than getPrivinces: country, then province, then the city array, and
			// each bad index ends in null.
			JSONArray city_array = provinces_array.optJSONObject(
					privice_postion).getJSONArray("");
			city = new String[city_array.length()];
			for (int j = 0; j < city_array.length(); j++) {
				city[j] = city_array.optJSONObject(j).optString("");
			}
		} catch (Exception e) {
			city = null;
		}
		return city;
	}

	public static boolean isInstallByread(String packagename) {
		// Only the existence of the app data directory under /data/data is checked; isAvilible
		// instead asks the PackageManager.
		return new File("/data/data/" + packagename).exists();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			// Every network is logged, and true is returned at the first one in the CONNECTED
			// state, regardless of its type.
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					System.out.println(i + "===networkstate==="
							+ networkInfo[i].getState());
					System.out.println(i + "===networktype==="
							+ networkInfo[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String getDistance(double distance) {
		// The comparison is strict, so exactly 1000 takes the integer branch.
		if (distance > 1000) {
			return String.format("", distance / 1000);
		} else {
			return String.format("", (int) distance);
		}
	}

	public static boolean isCollect(int devcode) {
		// 256 to 511 is the 0x100 band; codes 2048 to 2559 fall in none of the bands checked by
		// these methods.
		if (devcode >= 256 && devcode <= 511) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isfanggudao(int devcode) {
		// 0xA00 to 0xAFF, matching DEVICE_TYPE_FANGGUDAO.
		if (devcode >= 2560 && devcode <= 2815) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInverter(int devcode) {
		if (devcode >= 512 && devcode <= 767) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEnvMonitor(int devcode) {
		if (devcode >= 768 && devcode <= 1023) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSupplyMeter(int devcode) {
		if (devcode >= 1024 && devcode <= 1279) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCamera(int devcode) {
		if (devcode >= 1536 && devcode <= 1791) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isBattery(int devcode) {
		if (devcode >= 1792 && devcode <= 2047) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCombinerBox(int devcode) {
		// 0x500 to 0x5FF, the band between the supply meter and the camera.
		if (devcode >= 1280 && devcode <= 1535) {
			return true;
		} else {
			return false;
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			// Passing a null convertView inflates a new view for every item, so the cost grows
			// with the adapter count.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
			// height at its unconstrained width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider is counted between each pair of items, hence count minus 1.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);

	}

	/**
	 * 判断手机内是否安装了指定包名的app
	 * 
	 * @return
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// Every installed package name is copied into a list, and then contains does an exact
		// match; a null list from the manager gives false.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = (String) pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	public static String venderfomaturl(Context mcontext, String url) {
		if (Locale.getDefault().getLanguage().equals("")) {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		} else {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		}
		// Same signing as fomaturl, but it reads the "ventoken" and "vensecret" preference keys
		// and uses the public endpoint.
		String token = SharedPreferencesUtils.get(mcontext, "ventoken");
		String salt = System.currentTimeMillis() + "";
		String pwd = SharedPreferencesUtils.get(mcontext, "vensecret");
		String sign = Misc.sha1StrLowerCase((salt + pwd + token + url)
				.getBytes());
		String result_uRLStr = Misc.printf2Str(
				"https://api.solarcloud.example/public/?sign=%s&salt=%s&token=%s%s", sign,
				salt, token, url);
		return result_uRLStr;

	}

	public static String ownervenderfomaturl(Context mcontext, String url) {
		if (Locale.getDefault().getLanguage().equals("")) {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		} else {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		}
		// Reads the owner "token" and "secret" keys, as fomaturl does, but builds the public
		// endpoint.
		String token = SharedPreferencesUtils.get(mcontext, "token");
		String salt = System.currentTimeMillis() + "";
		String pwd = SharedPreferencesUtils.get(mcontext, "secret");
		String sign = Misc.sha1StrLowerCase((salt + pwd + token + url)
				.getBytes());
		String result_uRLStr = Misc.printf2Str(
				"https://api.solarcloud.example/public/?sign=%s&salt=%s&token=%s%s", sign,
				salt, token, url);
		return result_uRLStr;

	}

	public static String venderownerfomaturl(Context mcontext, String url) {
		if (Locale.getDefault().getLanguage().equals("")) {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		} else {
			url = Misc.printf2Str("%s&lang=%s", url, "");
		}
		// Pairs the "ventoken" token with the owner "secret" key before signing.
		String token = SharedPreferencesUtils.get(mcontext, "ventoken");
		String salt = System.currentTimeMillis() + "";
		String pwd = SharedPreferencesUtils.get(mcontext, "secret");
		String sign = Misc.sha1StrLowerCase((salt + pwd + token + url)
				.getBytes());
		String result_uRLStr = Misc.printf2Str(
				"https://api.solarcloud.example/public/?sign=%s&salt=%s&token=%s%s", sign,
				salt, token, url);
		return result_uRLStr;

	}

	/**
	 * 根据PN号 返回类型名字
	 * 
	 * @param pn
	 * @return
	 */
	public static String pn2name(String pn) {
		String name;
		// The PLUG and BOX types get fixed labels; -1 for an empty PN and 0 for an unknown prefix
		// both take the default branch.
		switch (pn2Type(pn)) {
		case COLLECTOR_KIT:
			name = "";
			break;
		case COLLECTOR_RTU:
			name = "";
			break;
		case COLLECTOR_PLUG:
			name = "Plug";
			break;
		case COLLECTOR_BOX:
			name = "Box";
			break;
		default:
			name = "";
			break;
		}
		return name;
	}

	/**
	 * 根据PN号 返回类型
	 * 
	 * @param pn
	 * @return
	 */
	public static int pn2Type(String pn) {
		// TextUtils.isEmpty covers both null and "", so substring below is never called on an
		// empty PN.
		if (TextUtils.isEmpty(pn)) {
			return -1;
		} else {
			String prefixNum = pn.substring(0, 1);
			if (Arrays.asList(RTU_PREFIXS).contains(prefixNum)) {
				return COLLECTOR_RTU;
			} else if (Arrays.asList(KIT_PREFIXS).contains(prefixNum)) {
				return COLLECTOR_KIT;
			} else if (Arrays.asList(BOX_PREFIXS).contains(prefixNum)) {
				return COLLECTOR_BOX;
			} else if (Arrays.asList(PLUG_PREFIXS).contains(prefixNum)) {
				return COLLECTOR_PLUG;
			} else {
				return 0;
			}
		}
	}

	public static int pn2CollectorPic(String pn, boolean isSeleted) {
		// KIT and the default case share the same pair of drawables, and isSeleted picks the _bg
		// variant.
		int id = R.drawable.caijiqi_gw_bg;
		switch (pn2Type(pn)) {
		case COLLECTOR_KIT:
			if (isSeleted)
				id = R.drawable.caijiqi_gw_bg;
			else
				id = R.drawable.caijiqi_gw;
			break;
		case COLLECTOR_RTU:
			if (isSeleted)
				id = R.drawable.caijiqi_abc_bg;
			else
				id = R.drawable.caijiqi_abc;
			break;
		case COLLECTOR_PLUG:
			if (isSeleted)
				id = R.drawable.caijiqi_hx_bg;
			else
				id = R.drawable.caijiqi_hx;
			break;
		case COLLECTOR_BOX:
			if (isSeleted)
				id = R.drawable.caijqi_t_bg;
			else
				id = R.drawable.caijqi_t;
			break;
		default:
			if (isSeleted)
				id = R.drawable.caijiqi_gw_bg;
			else
				id = R.drawable.caijiqi_gw;
			break;
		}
		return id;
	}

	/**
	 * 获得当前日期所在月份的第一天
	 * 
	 * @param cal
	 * @return
	 */
	public static String firstDayOfMonth(Calendar cal) {
		Date firstDate = cal.getTime();
		// Digits, spaces and colons are literals in a SimpleDateFormat pattern, so only the year
		// and month come from cal, formatted in the default time zone.
		return DateFormat("yyyy-MM-01 00:00:00", firstDate);
	}

	/**
	 * 获得当前日期所在月份的最后一天
	 * 
	 * @param cal
	 * @return
	 */
	public static String lastDayOfMonth(Calendar cal) {
		Calendar ret = Calendar.getInstance();
		// getActualMaximum follows the month length, giving 29 for February in a leap year; the
		// leftover milliseconds do not matter because the pattern drops them.
		ret.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		Date lastdate = ret.getTime();
		return DateFormat("yyyy-MM-dd HH:mm:ss", lastdate);
	}

	/**
	 * 获得当前日期所在年份的第一天
	 * 
	 * @param cal
	 * @return
	 */
	public static String firstDayOfYear(Calendar cal) {
		Date firstDate = cal.getTime();
		// Only the year is taken from cal; the rest of the pattern is literal.
		return DateFormat("yyyy-01-01 00:00:00", firstDate);
	}

	/**
	 * 获得当前日期所在年份的最后一天
	 * 
	 * @param cal
	 * @return
	 */
	public static String lastDayOfYear(Calendar cal) {
		Date firstDate = cal.getTime();
		// Only the year is taken from cal; the rest of the pattern is literal.
		return DateFormat("yyyy-12-31 23:59:59", firstDate);
	}

	/**
	 * 获得当前日期所在星期的第一天
	 * 
	 * @param cal
	 * @return
	 */
	public static String firstDayOfWeek(Calendar cal) {

		// Weeks start on Monday: Sunday (DAY_OF_WEEK 1) moves back 6 days, and otherwise it moves
		// back by DAY_OF_WEEK minus 2, so Wednesday (4) moves back 2.
		int d = 0;
		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			d = -6;
		} else {
			d = 2 - cal.get(Calendar.DAY_OF_WEEK);
		}
		// 将cal减去相差的天数就是当前所在星期的第一天
		cal.add(Calendar.DAY_OF_WEEK, d);
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		return ft.format(cal.getTime());
	}

	/**
	 * 获得当前日期所在星期的最后一天
	 * 
	 * @param cal
	 * @return
	 */
	public static String lastDayOfWeek(Calendar cal) {
		int d = 0;
		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			d = -6;
		} else {
			d = 2 - cal.get(Calendar.DAY_OF_WEEK);
		}
		// 将cal减去相差的天数就是当前所在星期的第一天
		cal.add(Calendar.DAY_OF_WEEK, d);
		// 再加上6天便是当前所在星期的最后一天
		cal.add(Calendar.DAY_OF_WEEK, 6);
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		return ft.format(cal.getTime());
	}

	public static String formatDate(String originFormat, String newFormat,
			String date) throws ParseException {
		SimpleDateFormat fromatter = new SimpleDateFormat(originFormat);
		SimpleDateFormat toFormatter = new SimpleDateFormat(newFormat);
		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// over instead of throwing.
		Date olddate = fromatter.parse(date);
		return toFormatter.format(olddate);

	}

	public static void dimissDialogSilently(Dialog dialog) {
		try {
			// Any exception, including a NullPointerException for a null dialog, is printed and
			// swallowed.
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialogSilently(Dialog dialog) {
		try {
			if (!dialog.isShowing()) {
				// The dialog is shown only if it is not already visible; failures such as a window
				// token that is no longer valid are printed, not thrown.
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView,
			int mmaxheight) {
		if (listView == null) {
			return;
		}
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// getLayoutParams returns the view's own object, so this height is stored even when it is
		// below mmaxheight; setLayoutParams runs only when the height is clamped.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// paras.height最后得到整个ListView完整显示需要的高度
		Log.e("", String.format("totalHeight= %s;maxHeight=%s", totalHeight,
				mmaxheight));
		// When the full height is at least mmaxheight, the list is capped at mmaxheight; a shorter
		// list requests no new layout here.
		if (params.height >= mmaxheight) {
			params.height = mmaxheight;
			listView.setLayoutParams(params);
		}

	}

}

/*
 * Static helpers used across the SDK. They read this app's manifest meta-data, collect device,
 * locale and network facts, and hash strings, files and signing certificates. They also convert
 * micro-unit amounts, inspect APK files and installed packages, and do small string, JSON and view
 * tasks. The class keeps no mutable state. getMetaDefined, getDeviceId and getAndroidId all fetch
 * the meta-data Bundle through getMataDatasFromManifest, and the hash helpers render digests
 * through convertByteToHex. Most methods catch their own failures, log or print them, and return
 * "", null or a default rather than throwing; getMD5Hex and getFileMD5 declare checked exceptions
 * instead.
 */
package com.wa.sdk.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.wa.sdk.common.bean.WAApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class WAUtil {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "WA_INTERFACE_4.6.0";

    /**
     * Converts the value for key with String.valueOf, so an integer or boolean entry comes back as
     * text (an entry of 42 gives "42"). A missing Bundle, a missing key or a failed package lookup
     * all give "". A key mapped to null gives "null", because String.valueOf of a null Object
     * returns that text.
     */
    public static String getMataDataFromManifest(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            String val = "";
            if (metaData == null) {
                return val;
            }
            if (!metaData.containsKey(key)) {
                return val;
            }
            val = String.valueOf(metaData.get(key));
            return val;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the raw Bundle, or null when the lookup fails or the app declares no meta-data, so
     * every caller must null-check it.
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            return null;
        }
    }


    /**
     * Reads the entry as a string; see the three-argument form.
     */
    public static String getMetaDefined(Context context, String key) {
        return getMetaDefined(context, key, false);
    }


    /**
     * Unlike getMataDataFromManifest, this logs and returns null when the key is absent. With
     * isInt false, Bundle.getString returns null if the entry was stored under another type. With
     * isInt true, getInt yields 0 on a type mismatch, so an entry of 5 gives "5" and a string
     * entry gives "0".
     */
    public static String getMetaDefined(Context context, String key, boolean isInt) {
        Bundle metaData = getMataDatasFromManifest(context);
        String val = null;
        if (metaData == null || metaData.isEmpty() || !metaData.containsKey(key)) {
            LogUtil.e(TAG, "meta key:" + key + " not found.");
        } else {
            if (!isInt) {
                val = metaData.getString(key);
            } else {
                val = metaData.getInt(key) + "";
            }
        }
        return val;
    }

    /**
     * 设备唯一标识GoogleId
     *
     * @param context 当前activity
     * @return ID
     */
    public static String getGoogleAdsId(Context context) {
        // Stays "" whenever any reflective step below fails.
        String adsId = "";

        try {
            LogUtil.v(TAG, "start get GAID");
            // The client class is looked up by name, so the SDK runs without that library on the
            // classpath; it then returns "" through the ClassNotFoundException branch.
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfoM = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
            getAdvertisingIdInfoM.invoke(null, context);
            // getAdvertisingIdInfo is static, so it is invoked with a null receiver. Exceptions
            // thrown inside it arrive wrapped as InvocationTargetException and are logged here.
            Object advertisingIdInfo = getAdvertisingIdInfoM.invoke(null, context);
            // getId is looked up on the runtime class of the returned info object, because its
            // type is not known at compile time.
            Object id = advertisingIdInfo.getClass().getMethod("getId").invoke(advertisingIdInfo);
            if (id != null) {
                adsId = id.toString();
            }
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, ClassNotFoundException------" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, NoSuchMethodException------" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, IllegalAccessException------" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.w(TAG, "------Could not invoke aID method, InvocationTargetException------" + e.getMessage());
        }
        LogUtil.i(TAG, "GoogleAdsId: " + adsId);
        return adsId;
    }

    /**
     * 是否使用IM
     *
     * @param context
     */
    public static String getDeviceId(Context context) {
        // The identifier is opt-in: ENABLE_IM must be set true in the meta-data. A missing Bundle
        // or a missing key both leave it off and return "".
        Bundle metaData = getMataDatasFromManifest(context);
        boolean isTurnOn = metaData != null && metaData.getBoolean("com.wa.sdk.interface.ENABLE_IM", false);//默认false
        String imei = "";
        if (!isTurnOn) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below API 26 (O) the older getDeviceId call is used, and from 26 on getImei is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei = tm.getDeviceId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        // The telephony calls can return null; this maps that to "", so callers never receive
        // null.
        return imei != null ? imei : "";
    }

    /**
     * Joins brand and model with one space, for example "Brand Model".
     */
    public static String getDeviceType() {
        return (Build.BRAND + " " + Build.MODEL);
    }

    public static int getClientOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getClientOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getClientModel() {
        return Build.MODEL;
    }

    public static String getClientBoard() {
        return Build.BOARD;
    }

    public static String getClientDevice() {
        return Build.DEVICE;
    }

    public static String getClientBuildId() {
        return Build.ID;
    }

    public static String getClientBrand() {
        return Build.BRAND;
    }

    /**
     * Build.TIME is in milliseconds since the epoch.
     */
    public static long getClientBuildTime() {
        return Build.TIME;
    }

    public static String getDeviceName() {
        return "";
    }

    /**
     * Taken from the default locale, not from the SIM or network; compare getUserCountry. It is ""
     * when the locale has no country part.
     */
    public static String getCurrentCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns whatever TelephonyManager reports as the SIM operator code, or "" if the call
     * throws.
     */
    public static String getSimOperator(Context context) {
        String simOperator;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
            simOperator = "";
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
        }
        return simOperator;
    }

    public static String getMac(Context context) {
        return "";

    }

    /**
     * Measures the total size, not the free space, of the data partition and formats it with
     * getReadableFileSize.
     */
    public static String getStorageSize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long totalBytes;

        try {
            // getTotalBytes exists only from API 18. Older systems raise NoSuchMethodError and
            // fall back to block size times block count.
            totalBytes = stat.getTotalBytes();
        } catch (NoSuchMethodError e) {
            // Both factors are widened to long before multiplying. For example, 4096 × 4,000,000 =
            // 16,384,000,000, which would overflow an int.
            totalBytes = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        }
        return getReadableFileSize(totalBytes);
    }

    /**
     * Picks the unit as floor(log base 1024 of size), divides by that power and rounds to two
     * decimals. For 1,536: log gives 1.06, so 1, then 1.5, giving "1.5 kB". For 5,000,000,000:
     * 3.22, so 3, then 4.6566, rounded to "4.66 GB". Long.MAX_VALUE reaches index 6 (EB), so the
     * array bound holds.
     */
    private static String getReadableFileSize(long size) {
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB", "PB", "EB"};
        try {
            // Catches zero and negative sizes before log10, which would give -Infinity or NaN
            // there.
            if (size <= 0) {
                return "0 B";
            }
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return Math.round((size / Math.pow(1024, digitGroups)) * 100) / 100.0 + " " + units[digitGroups];
        } catch (Exception e) {
            LogUtil.e(TAG, "getReadableFileSize format exception:" + LogUtil.getStackTrace(e));
            // The error path returns "0" with no unit, unlike the "0 B" above.
            return "0";
        }

    }

    /**
     * 当前系统时间
     *
     * @return 秒
     */
    public static Long getCurrentTimestamp() {
        Long current = System.currentTimeMillis();//毫秒
        // Integer division truncates, so 1,700,000,000,999 ms becomes 1,700,000,000 s.
        return current / 1000;
    }

    /**
     * 获取MD5签名
     *
     * @param value
     * @throws NoSuchAlgorithmException
     */
    public static String getMD5Hex(String value) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, and the digest is rendered as 32 lowercase
        // hex characters. A null value throws NullPointerException.
        MessageDigest md5 = MessageDigest.getInstance("MD5");//信息摘要
        md5.update((value).getBytes());
        return convertByteToHex(md5.digest());
    }

    /**
     * 获取文件MD5签名
     *
     * @param path
     * @throws NoSuchAlgorithmException
     */
    public static String getFileMD5(String path) throws IOException, NoSuchAlgorithmException {
        // Returns null for a missing path, not an exception. Read errors propagate as IOException.
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // The file is read in 16 KB chunks, so it never has to fit in memory at once.
            byte[] buffer = new byte[16384];
            int len;
            MessageDigest sd = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) != -1) {
                sd.update(buffer, 0, len);
            }

            return convertByteToHex(sd.digest());
        } finally {
            // The finally block closes the stream even when a read throws.
            if (null != in) {
                in.close();
            }
        }
    }

    /**
     * 获取SHA加密以64为编码
     *
     * @param value
     */
    public static String getSHAWithBase64(String value) {
        if (value == null) {
            return "";
        }

        try {
            // "SHA" is the standard Java alias for SHA-1, which gives a 20-byte digest.
            MessageDigest md = MessageDigest.getInstance("SHA");

            md.update(value.getBytes());
            byte[] raw = md.digest();
            // DEFAULT encoding appends a line break, so the 20-byte digest becomes 28 characters
            // plus a trailing newline. getSignSHAWithMD5 uses NO_WRAP instead.
            return Base64.encodeToString(raw, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * SHA digest of the signing certificate, Base64-encoded with NO_WRAP (so no trailing
     * newline), and then the MD5 hex of that text. A null signature gives "".
     */
    public static String getSignSHAWithMD5(Signature value) {
        if (value != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(value.toByteArray());
                byte[] raw = md.digest();
                String b = Base64.encodeToString(raw, Base64.NO_WRAP);
                // A NoSuchAlgorithmException from getMD5Hex is caught by the same handler, which
                // also ends in "".
                return getMD5Hex(b);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 转化为元
     *
     * @param value 为最小单位
     * @return 美元
     */
    public static float microsToDollar(long value) {
        // movePointLeft(6) shifts the decimal exactly before narrowing to float. For example,
        // 1,990,000 becomes 1.99, then the nearest float.
        try {
            BigDecimal decimal = new BigDecimal(value);
            return decimal.movePointLeft(6).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return value / 1000000f;
        }
    }

    /**
     * 为最小单位
     *
     * @param value 为美元
     * @return 最小单位
     */
    public static long dollerToMicros(float value) {
        try {
            // Going through String.valueOf gives the float's shortest decimal text. So 1.99f
            // becomes "1.99" and then exactly 1,990,000, with no binary rounding drift from
            // multiplying in float.
            BigDecimal decimal = new BigDecimal(String.valueOf(value));
            // longValue drops any digits beyond the sixth decimal place.
            return decimal.movePointRight(6).longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return (long) value * 1000000L;
        }
    }

    public static String getTimeZone() {
        // Pattern "Z" formats the offset for the current instant, for example "+0800", including
        // any daylight-saving shift in effect now.
        return new SimpleDateFormat("Z", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    /**
     * Only addresses that are site-local and neither loopback nor link-local qualify.
     */
    public static String getIPAddress(boolean useIPv4) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                NetworkInterface netI = enNetI.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        // With useIPv4 true, the first qualifying address found is returned at
                        // once. With false, every qualifying address is appended, each followed by
                        // a newline.
                        if ((hostAddress != null) && useIPv4) {
                            return hostAddress;
                        }
                        sb.append(inetAddress.getHostAddress() + "\n");
                    }
                }
            }
        } catch (SocketException e) {
        }
        // If nothing qualifies, or enumeration fails with SocketException, the text gathered so
        // far is returned, possibly "".
        return sb.toString();
    }

    /**
     * Masking with 0xFF turns a signed byte into 0..255. Adding 0x100 forces three hex digits, so
     * substring(1) keeps exactly two with any leading zero. For example, 0x0A gives 266, then
     * "10a", then "0a"; -1 gives 511, then "1ff", then "ff".
     */
    private static String convertByteToHex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            sb.append(Integer.toString((value[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Checks only that the manifest requests every listed permission, not that any is granted at
     * runtime. A null or empty collection counts as satisfied, and duplicates in it are harmless.
     */
    public static boolean checkPermissions(Context context, Collection<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return true;
        }

        PackageManager pm = context.getApplicationContext().getPackageManager();
        Set<String> pSet = new TreeSet<>();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] pArr = info.requestedPermissions;
            if (pArr != null) {
                for (String p : pArr) {
                    pSet.add(p);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pSet.containsAll(permissions);
    }

    /**
     * Parses an APK file through the framework's PackageParser by reflection, adapting to whatever
     * constructor and parsePackage shape it finds. It then runs collectCertificates and copies
     * four fields of the parsed package into a WAApkInfo. Any exception along the way yields null.
     */
    public static WAApkInfo getAPKInfo(String path) {

        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser");
            Constructor<?>[] constructors = aClass.getDeclaredConstructors();
            if (constructors == null || constructors.length < 1) {
                return null;
            }

            // Only the first declared constructor is tried. A no-argument one is called bare, a
            // one-argument one receives the path, and any other arity gives null.
            Constructor constructor = constructors[0];
            Object target;
            Class<?>[] conParameterTypes = constructor.getParameterTypes();
            if (conParameterTypes == null || conParameterTypes.length < 1) {
                target = constructor.newInstance();
            } else  {
                if (conParameterTypes.length != 1) {
                    return null;
                }

                target = constructor.newInstance(path);
            }

            // Default display metrics for the parsePackage forms that take them.
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            Method[] declaredMethods = aClass.getDeclaredMethods();
            Method method = null;
            // Takes the first public parsePackage in getDeclaredMethods order. That order is
            // unspecified, so with overloads the chosen one is not fixed.
            for (Method m : declaredMethods) {
                if (Modifier.isPublic(m.getModifiers())) {
                    if ("parsePackage".equals(m.getName())) {
                        method = m;
                        LogUtil.e(TAG, "Find parsePackage method success");
                        break;
                    }
                }
            }
            if (method == null) {
                LogUtil.e(TAG, "Find parsePackage method failed");
                return null;
            }

            // 参数按类型放到固定位置：File, String, DisplayMetrics, int
            Class<?>[] pkgParameterTypes = method.getParameterTypes();
            Object[] parameterFill = new Object[pkgParameterTypes.length];
            // Each parameter is matched by type name. Types not listed leave their slot null.
            if (pkgParameterTypes.length == 4) {
                for (int i = 0; i < pkgParameterTypes.length; i++) {
                    if (File.class.getName().equals(pkgParameterTypes[i].getName())) {
                        parameterFill[0] = new File(path);
                    } else if (String.class.getName().equals(pkgParameterTypes[i].getName())) {
                        parameterFill[1] = path;
                    } else if (DisplayMetrics.class.getName().equals(pkgParameterTypes[i].getName())) {
                        parameterFill[2] = metrics;
                    } else if (int.class.getName().equals(pkgParameterTypes[i].getName())) {
                        parameterFill[3] = PackageManager.GET_SIGNATURES;
                    }
                }
            } else if (pkgParameterTypes.length == 2) {
                for (int i = 0; i < pkgParameterTypes.length; i++) {
                    if (File.class.getName().equals(pkgParameterTypes[i].getName())) {
                        parameterFill[0] = new File(path);
                    } else if (int.class.getName().equals(pkgParameterTypes[i].getName())) {
                        parameterFill[1] = PackageManager.GET_SIGNATURES;
                    }
                }
            }

            // The parse runs on the instance built above, and a null parsed package ends with
            // null.
            Object pkg = method.invoke(target, parameterFill);
            if (pkg == null) {
                return null;
            }

            LogUtil.e(TAG, pkg.getClass().getName());

            // Searched among the same declared methods, again taking the first public match.
            Method certificatesMethod = null;
            for (Method m : declaredMethods) {
                if (Modifier.isPublic(m.getModifiers())) {
                    if ("collectCertificates".equals(m.getName())) {
                        certificatesMethod = m;
                        LogUtil.e(TAG, "Find collectCertificates method success");
                        break;
                    }
                }
            }

            if (certificatesMethod == null) {
                LogUtil.e(TAG, "Find collectCertificates method failed");
                return null;
            }

            Class<?>[] certificatesParameterTypes = certificatesMethod.getParameterTypes();
            Object[] certificatesFill = new Object[certificatesParameterTypes.length];
            // Arguments are filled only for the two-parameter form (parsed package, flags); other
            // arities get nulls.
            if (certificatesParameterTypes.length == 2) {
                certificatesFill[0] = pkg;
                certificatesFill[1] = PackageManager.GET_SIGNATURES;
            }
            Class<?> returnType = certificatesMethod.getReturnType();
            Object retValue = certificatesMethod.invoke(target, certificatesFill);
            // A boolean false result aborts with null. A void method returns null here, and the
            // check is skipped because the return type is not boolean.
            if (boolean.class.getName().equals(returnType.getName()) && !(Boolean) retValue) {
                return null;
            }

            WAApkInfo info = new WAApkInfo();
            // Only fields declared on the parsed package's own class are scanned, matched by exact
            // name. A field that is absent leaves that WAApkInfo property unset.
            Field[] fields = pkg.getClass().getDeclaredFields();
            for (Field f : fields) {
                if ("mSignatures".equals(f.getName())) {
                    Signature[] signatures = (Signature[]) f.get(pkg);
                    info.setSignatures(signatures);
                } else if ("packageName".equals(f.getName())) {
                    info.setPackageName((String) f.get(pkg));
                } else if ("mVersionCode".equals(f.getName())) {
                    // The value is cast to Integer and then unboxed, so a non-int field would
                    // throw ClassCastException, which the outer catch turns into null.
                    info.setVersionCode((Integer) f.get(pkg));
                } else if ("mVersionName".equals(f.getName())) {
                    info.setVersionName((String)f.get(pkg));
                }
            }

            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scans every installed package returned with signatures and stops at the first name match. It
     * returns that package's first signature as toCharsString text, or null when the package is
     * absent or carries no signatures.
     */
    public static String getInstalledAppSignatures(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String ret = null;
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Signature[] signs = null;
        for (PackageInfo p : packages) {
            if (packageName.equals(p.packageName)) {
                if (p.signatures != null && p.signatures.length >= 1) {
                    signs = p.signatures;
                    ret = signs[0].toCharsString();
                } else {
                    LogUtil.e(TAG, "No signature info");
                }

                break;
            }
        }

        return ret;
    }

    /**
     * 获取当前语言
     * @param context
     */
    public static String getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Language code only, for example "en"; "" when the configuration has no locale.
        String language = locale == null ? "" : locale.getLanguage();
        return language;
    }

    /**
     * 是否使用ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        Bundle metaData = getMataDatasFromManifest(context);
        // The reverse of getDeviceId: enabled unless ENABLE_AND is set false. A missing Bundle
        // also counts as enabled.
        boolean isTurnOn = metaData == null || metaData.getBoolean("com.wa.sdk.interface.ENABLE_AND", true);//默认true
        String ANDROID_ID = "";
        if(!isTurnOn){
            return ANDROID_ID;
        }
        try {
            Class<?> secureClass = null;
            // Scans Settings' nested classes for Secure by binary name with '$', printing each
            // name it visits to standard output.
            Class[] arrayOfClass = Class.forName("android.provider.Settings").getDeclaredClasses();
            for (int i = 0; i < arrayOfClass.length; i++) {
                System.out.println("Class = " + arrayOfClass[i].getName());
                if (arrayOfClass[i].getName().equals("android.provider.Settings$Secure")) {
                    secureClass = arrayOfClass[i];
                    break;
                }
            }
            if (secureClass != null) {
                // Finds the static getString(ContentResolver, String) method and a static constant
                // field whose name is assembled from fragments.
                Method getStringMethod = secureClass.getMethod(new StringBuffer("get").append("String").toString(), new Class[]{ContentResolver.class, String.class});
                Field andField = secureClass.getField(new StringBuffer("AND").append("ROID").append("_ID").toString());
                // For a static field the receiver argument is ignored. The constant's value
                // becomes the key passed to getString.
                String fieldValue = andField.get(secureClass).toString();
                Object localObject = getStringMethod.invoke(null, new Object[]{context.getContentResolver(), fieldValue});
                // A null lookup result leaves "".
                if (localObject != null) {
                    ANDROID_ID = localObject.toString();
                }
            }
        } catch (ClassNotFoundException localClassNotFoundException) {
            LogUtil.w(TAG, "------Could not invoke andId method, ClassNotFoundException------");
        } catch (NoSuchMethodException localNoSuchMethodException) {
            LogUtil.w(TAG, "------Could not invoke andId method, NoSuchMethodException------");
        } catch (IllegalAccessException localIllegalAccessException) {
            LogUtil.w(TAG, "------Could not invoke andId method, IllegalAccessException------");
        } catch (InvocationTargetException localInvocationTargetException) {
            LogUtil.w(TAG, "------Could not invoke andId method, InvocationTargetException------");
        } catch (NoSuchFieldException localNoSuchFieldException) {
            LogUtil.w(TAG, "------Could not invoke andId method, NoSuchFieldException------");
        }
        return ANDROID_ID;
    }

    /**
     * 测量视图
     * @param childView 子视图
     */

    public static void measureView(View childView) {
        // Measures a view that has not been laid out yet, so its measured width and height can be
        // read. Views without layout params are treated as MATCH_PARENT width and WRAP_CONTENT
        // height.
        ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0 and no padding. A positive width then
        // becomes EXACTLY that width, while MATCH_PARENT or WRAP_CONTENT become UNSPECIFIED.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int childHeightSpec;
        // A positive fixed height is honoured exactly; otherwise UNSPECIFIED lets the view report
        // its natural height.
        if (layoutParams.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        childView.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 获取META_INF渠道
     *
     * @param ctx
     * @param channelPrefix
     */
    public static String getChannelFromMetaInf(Context ctx, String channelPrefix) {
        // Opens the installed APK as a zip and finds the first entry whose name starts with
        // "META-INF/" plus the prefix, ignoring case. It returns the text between the first and
        // second underscore of that entry name. For example, with prefix "channel", entry
        // "META-INF/channel_store_x" gives "store".
        String apkPath = ctx.getApplicationInfo().sourceDir;
        String channel = "";
        String channelKeyPrefix = "META-INF/" + channelPrefix;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> entries = zipfile.entries();
            String entryName = "";
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                entryName = entry.getName();

                if (entryName.toUpperCase().startsWith(channelKeyPrefix.toUpperCase())) {
                    break;
                } else {
                    // Clearing the name means that when no entry matches, the last name scanned is
                    // not mistaken for a match.
                    entryName = "";
                }
            }

            if (!StringUtil.isEmpty(entryName)) {
                // A matching entry name with no underscore gives "". If the prefix itself contains
                // an underscore, parts[1] comes from the prefix, not the suffix.
                String[] parts = entryName.split("_");
                if (parts.length > 1) {
                    channel = parts[1];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            channel = "";
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    /**
     * 判断APP是否已经安装
     *
     * @param packageName The name of the package we are interested in.
     * @return True if the app is installed ,otherwise false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Returns true only if PackageManager finds the package; NameNotFoundException or an empty
        // name give false.
        if (StringUtil.isEmpty(packageName)) {
            return false;
        }
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 设备是否为平板
     * 是否是平板
     *
     * @param context
     */
    public static boolean isTablet(Context context) {
        // The masked screen-size bits rank SMALL < NORMAL < LARGE < XLARGE, so LARGE and XLARGE
        // screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取应用名
     * @param context
     */
    public static String getAppName(Context context) {
        try {
            // If the label is a literal string rather than a resource, labelRes is 0. The
            // getString lookup then throws, and the result is "".
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 验证手机号
     * @param phone
     */
    public static boolean verifyMobile(String phone){
        if (StringUtil.isEmpty(phone)){
            return false;
        }

        // The regex must match the whole string: exactly 11 digits, the first being 1. So
        // "12345678901" passes, while a leading "+" or a space fails.
        if (phone.length() >= 11 && phone.matches("1\\d{10}")){
            return true;
        }
        return false;
    }

    /**
     * 显示手机号加密
     * @param phone
     */
    public static String maskMobile(String phone){
        // Keeps the first three characters and everything from index 7, replacing indices 3–6 with
        // four asterisks. "12345678901" becomes "123****8901"; longer input keeps its whole tail,
        // and input shorter than 11 gives "".
        if (StringUtil.isEmpty(phone) || phone.length() < 11){
            return "";
        }
        StringBuilder b = new StringBuilder()
                .append(phone.substring(0, 3))
                .append("****")
                .append(phone.substring(7, phone.length()));
        return b.toString();
    }


    /**
     * get id common method
     *
     * @param context           context
     * @param idName            id name
     * @param idResourceDefType id type,use "drawable,id,"
     * @return id
     */
    public static int getIdentifier(Context context, String idName, String idResourceDefType) {
        // Resolves within this app's own package; type is a resource type such as "drawable" or
        // "id". Android returns 0 when nothing matches.
        return context.getResources().getIdentifier(idName, idResourceDefType, context.getPackageName());
    }

    /**
     * 获取用户所在国家简码
     *
     * @param context 上下文
     * @return 用户所在国家简码
     */
    public static String getUserCountry(Context context) {
        String countryCode = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM country is preferred. The network country is consulted only when the SIM
            // code is not two letters and the phone is not CDMA. Either code is lowercased, unlike
            // getCurrentCountryCode.
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM卡工作正常
                countryCode = simCountry.toLowerCase();
                LogUtil.v(TAG, "使用SIM卡获取用户国家简码：" + countryCode);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // 非CDMA时从网络获取国家简码
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    countryCode = networkCountry.toLowerCase();
                    LogUtil.v(TAG, "使用网络获取用户国家简码：" + countryCode);
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(countryCode)) {
            LogUtil.v(TAG, "无法获取用户国家简码");
        }
        return countryCode;
    }

    /**
     * 从assets读取字符串
     * @param context
     * @param fileName
     */
    public static String loadDataFromAsset(Context context, String fileName) {
        String result = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled with one read, then decoded as
            // UTF-8. An IOException returns null rather than "".
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            result = new String(buffer, StandardCharsets.UTF_8);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }
        return result;
    }

    /**
     * {"platform":"Test","realExtInfo":"..."}
     * @param platform
     * @param extra
     */
    public static String extraWrapper(String platform, String extra) {
        String extraStr = "";
        if (!StringUtil.isEmpty(extra)) {
            //处理extra转移字符
            LogUtil.v(TAG, "extra原：" + extra);
            // Backslashes are escaped before quotes. Doing quotes first would double the
            // backslashes just added, leaving an unescaped quote. For example, a"b\c becomes
            // a\"b\\c. A null or empty extra leaves realExtInfo as "".
            extraStr = extra.replace("\\", "\\\\").replace("\"","\\\"");
            LogUtil.v(TAG, "extra转:" + extraStr);

        }
        StringBuilder builder = new StringBuilder()
                .append("")
                .append("{\"platform\":\"")
                .append(platform)
                .append("\",\"realExtInfo\":\"")
                .append(extraStr)
                .append("\"}");
        return builder.toString();
    }

    /**
     * Same hand-built JSON text without the realExtInfo key.
     */
    public static String extraWrapper(String platform) {
        StringBuilder builder = new StringBuilder()
                .append("")
                .append("{\"platform\":\"")
                .append(platform)
                .append("\"}");
        return builder.toString();
    }
    /**
     * 解析jwt 包体
     *
     * @return 返回JSONObject，解析出错返回空JSONObject
     */
    public static JSONObject decodedJwtBody(String token) {
        JSONObject bodyObj = null;
        try {
            // Only the first two dot-separated segments are decoded: header and payload. The third
            // segment is not read.
            String[] parts = token.split("\\.");

            String header = new String(Base64.decode(parts[0], Base64.URL_SAFE), StandardCharsets.UTF_8);
            String body = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            LogUtil.d(TAG, "Jwt Header: " + header + "\n" + "Body: " + body);

            // The payload is parsed as JSON. A null token, fewer than two segments, bad Base64 or
            // non-JSON text all land in the catch, and the method then returns an empty object.
            bodyObj = new JSONObject(body);
        } catch (Exception e) {
            LogUtil.e(TAG, "decodedJwt error:" + e);
        }

        if (bodyObj == null) {
            bodyObj = new JSONObject();
        }

        return bodyObj;
    }

    /**
     * 上报支付，帐号变化的时候上报的延时，单位 ms
     * @param currentDelay
     */
    public static long getNextReportPaymentDuration(long currentDelay){
        // Gives the next retry delay in ms from the current one. Under 1 min it goes to 1 min;
        // under 5 min, to 5 min; under 30 min, it adds 5 min; otherwise it caps at 30 min. From 0
        // the sequence is 60,000, 300,000, 600,000 … 1,800,000, then stays there. An input of
        // 1,700,000 gives 2,000,000 once, and the next call returns 1,800,000.
        if (currentDelay < 60000){
            return 60000;
        }

        if (currentDelay < 300000){
            return 300000;
        }

        if (currentDelay < 1800000){
            return 300000 + currentDelay;
        }

        return 1800000;
    }
}

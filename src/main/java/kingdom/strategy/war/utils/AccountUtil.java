/*
 * Keeps a device account mail address, stored encrypted in preferences. When no stored value can
 * be decrypted, it creates one from the Android ID or a random number. It also writes and reads
 * mail values in files on shared external storage, encrypted with Encryption. Other helpers report
 * version and device strings, compare the app package name against a name built at run time, and
 * look for signs of a rooted device.
 */
package kingdom.strategy.war.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AccountUtil {
	public static String DALVIK_FILE_SUSPECTED = "dalvik";
	public static String ROOTED_DEVICE = "rooted";
	public static String MAIL_CONFLICT = "mail_conflict";

	public static List<String> getAccountMailAddresses(Context context) {
		List<String> values = new ArrayList<String>();
		return values;

	}

	public static String getAccountAddress(Context context) {
		String account_address = PreferenceUtil.getMail(context);
		MCrypt mcrypt = new MCrypt();
		String text = null;
		if (account_address != null) {
			try {
				// Any exception, including a stored value that cannot be decrypted, is treated the
				// same as having no stored address.
				text = new String(mcrypt.decrypt(account_address)).trim();
			} catch (Exception e) {
				text = null;
			}
		}
		if (text == null) {
			// A mail from getAccountMailAddresses is used as it is, without the domain suffix
			// added below.
			List<String> mac = getAccountMailAddresses(context);
			if (mac.size() > 0)
				account_address = mac.get(0);
			else {
				String wkid = getWKID(context);
				if (wkid == null || wkid.length() == 0) {
					Random r = new Random();
					// nextInt(899999999) + 100000000 yields a nine-digit number from 100000000 to
					// 999999998, giving for example "rand123456789".
					account_address = "rand"
							+ (r.nextInt(999999999 - 100000000) + 100000000);
				} else {
					account_address = wkid;
				}
				account_address = account_address + "@wk.com";
			}
			try {
				// If encryption throws, null is passed to setMail, but the plain address is still
				// returned.
				text = MCrypt.bytesToHex(mcrypt.encrypt(account_address));
			} catch (Exception e) {
				text = null;
			}
			PreferenceUtil.setMail(context, text);
		} else {
			account_address = text;
		}
		return account_address;
	}

	/**
	 * Stores the address as encrypted hex in the same format getAccountAddress reads back; null is
	 * stored if encryption throws.
	 */
	public static void setAccountAddress(Context context, String account_address) {
		MCrypt mcrypt = new MCrypt();
		String text = null;
		try {
			text = MCrypt.bytesToHex(mcrypt.encrypt(account_address));
		} catch (Exception e) {
			text = null;
		}
		PreferenceUtil.setMail(context, text);
	}

	/**
	 * Writes the encrypted mail as one hex line to a hidden file in the public Alarms directory.
	 * Deleting and recreating the file first replaces any earlier content. All errors, such as
	 * missing storage permission, are swallowed, so the caller gets no sign of failure.
	 */
	public static void setInvisibleMail(String mail) {
		File thumbnailDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath()
						+ File.separator + ".thumbnails.directory");
		BufferedWriter bw = null;
		try {
			if (thumbnailDir.exists()) {
				thumbnailDir.delete();
			}
			thumbnailDir.createNewFile();
			bw = new BufferedWriter(new FileWriter(thumbnailDir));
			bw.write(Encryption.encrypt(Encryption.raw, mail));
		} catch (Exception e) {

		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException e) {

				}
		}
	}

	/**
	 * Reads the first line of the Alarms file and decrypts it with the same key. Any failure,
	 * including a missing file, returns null.
	 */
	public static String getInvisibleMail() {
		String mail = null;

		File thumbnailDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath()
						+ File.separator + ".thumbnails.directory");

		BufferedReader br = null;
		try {

			br = new BufferedReader(new FileReader(thumbnailDir));
			mail = br.readLine();

			mail = Encryption.decrypt(Encryption.raw, mail);

			br.close();
		} catch (Exception e) {
			mail = null;
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {

				}
		}

		return mail;
	}

	/**
	 * Works like getInvisibleMail, but reads and_dalvik.dat in the public Downloads directory.
	 */
	public static String getLanguageMail() {
		String mail = null;

		File dalvikFile = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
						+ File.separator + "and_dalvik.dat");

		BufferedReader br = null;
		try {

			br = new BufferedReader(new FileReader(dalvikFile));
			mail = br.readLine();

			mail = Encryption.decrypt(Encryption.raw, mail);

		} catch (Exception e) {
			mail = null;
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {

				}
		}

		return mail;
	}

	/**
	 * Writer for the Downloads file, replacing its content in the same way as setInvisibleMail;
	 * errors are swallowed.
	 */
	public static void setLanguageMail(String mail) {
		File dalvikFile = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
						+ File.separator + "and_dalvik.dat");
		BufferedWriter bw = null;
		try {
			if (dalvikFile.exists()) {
				dalvikFile.delete();
			}
			dalvikFile.createNewFile();
			bw = new BufferedWriter(new FileWriter(dalvikFile));
			bw.write(Encryption.encrypt(Encryption.raw, mail));
		} catch (Exception e) {

		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException e) {

				}
		}
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID. getAccountAddress falls back to a random name when this
	 * is null or empty.
	 */
	public static String getWKID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

	}
	
	public static String getVersionCode(Context context) {
		String version_code = null;
		try {
			// The int versionCode is turned into a string; the result stays null if the package
			// lookup throws.
			version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
		} catch (Exception e) {
		}
		return version_code;
	}

	public static String getBuildVersion() {
		String bv = null;
		try {
			bv = Build.VERSION.RELEASE;
		} catch (Exception e) {
		}
		return bv;
	}

	public static boolean isDeviceKindle(Context context) {
		try {
			Build.MANUFACTURER.toLowerCase().equals("amazon");
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isDeviceSamsung(Context context) {
		try {
			Build.MANUFACTURER.toLowerCase().equals("samsung");
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Shifts only the first character up by one code point, for example "m" becomes "n".
	 */
	private static String getNextLetter(String letter) {
		return String.valueOf((char) (letter.charAt(0) + 1));
	}

	/**
	 * Shifts only the first character down by one code point, for example "d" becomes "c".
	 */
	private static String getPreviousLetter(String letter) {
		return String.valueOf((char) (letter.charAt(0) - 1));
	}

	public static String preControlPackage() {
		String pkg = null;
		Random random = new Random();
		// val lies in 100..199, so the test below always passes and the result is never null.
		int val = random.nextInt(100) + 100;
		if (val > 2) {
			pkg = getPreviousLetter("l") + getPreviousLetter("j")
					+ getPreviousLetter("o") + getPreviousLetter("h")
					+ getPreviousLetter("e") + getPreviousLetter("p")
					+ getPreviousLetter("n") + "." + getPreviousLetter("t")
					+ getPreviousLetter("u") + getPreviousLetter("s")
					+ getPreviousLetter("b") + getPreviousLetter("u")
					+ getPreviousLetter("f") + getPreviousLetter("h")
					+ getPreviousLetter("z") + "." + getPreviousLetter("x")
					+ getPreviousLetter("b") + getPreviousLetter("s");
		}

		return pkg;
	}

	/**
	 * True only when the running package name equals the name built by preControlPackage.
	 */
	public static boolean controlPackage(Context context) {
		String pkg = preControlPackage();
		String app_pkg = context.getPackageName();
		boolean isit = false;
		if (pkg != null && pkg.equals(app_pkg)) {
			isit = true;
		}
		return isit;
	}

	/**
	 * Runs three checks in order: an su file in known directories, "test-keys" in Build.TAGS, then
	 * running "which su". Any output line from that command counts as rooted, and any error
	 * running it counts as not rooted.
	 */
	public static boolean isRooted() {
		// check for an su binary in common locations
		if (findBinary("su"))
			return true;

		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		// check if "su" is in the path
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if (in.readLine() != null)
				return true;
			else
				return false;
		} catch (Throwable t) {
			return false;
		} finally {
			// Runs on every path, including the early returns, so the child process is always
			// ended.
			if (process != null)
				process.destroy();
		}

	}

	/**
	 * Tests each fixed directory for a file with the given name and stops at the first hit.
	 */
	public static boolean findBinary(String binaryName) {
		boolean found = false;

		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
		for (String where : places) {
			if (new File(where + binaryName).exists()) {
				found = true;
				break;
			}
		}

		return found;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Produces a new random UUID-based address on every call, so the result is never the same
	 * twice.
	 */
	public static String getAmazonMail() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString() + "@amazon.com";
	}

	public static String getSamsungMail() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString() + "@samsung.com";
	}

}

/*
 * Shared constants: byte-size units and their labels, the APK MIME type, a file URI prefix, file
 * extension strings, ad ID placeholders, the root and SD card paths, and rounding helpers. The
 * helpers work through BigDecimal on the value's string form.
 */
package net.daldeto.root.common;

import java.math.BigDecimal;

public class Constant {
    /**
     * 1024 * 1024 bytes, paired with UNIT_M; KB likewise pairs with UNIT_K.
     */
    public static final float MB = 1048576F;
    public static final float KB = 1024F;
    public static final String UNIT_M = "M";
    public static final String UNIT_K = "K";
    public static final String UNIT_B = "B";
    /**
     * Number of decimal places used by round(float).
     */
    public static final int FLOAT_LEN = 1;
    
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    public static final String FILE_PATH = "file://";
    public static final String PARMA_FILE = "file";
    public static final String FILE_JS = ".js";
    public static final String FILE_PPT = ".ppt";
    public static final String FILE_RAM = ".ram";
    public static final String FILE_OGG = ".ogg";
    public static final String FILE_BMP = ".bmp";
    public static final String FILE_XML = ".xml";
    public static final String FILE_PSP = ".psp";
    public static final String FILE_M2V = ".m2v";
    public static final String FILE_EPUB = ".epub";
    public static final String FILE_ZIP = ".zip";
    public static final String FILE_GIF = ".gif";
    public static final String FILE_TXT = ".txt";
    public static final String FILE_RMVB = ".rmvb";
    public static final String FILE_PDF = ".pdf";
    public static final String FILE_PNG = ".png";
    public static final String FILE_HTM = ".htm";
    public static final String FILE_RAR = ".rar";
    public static final String FILE_XLS = ".xls";
    public static final String FILE_DOC = ".doc";
    public static final String FILE_IMG = ".img";
    public static final String FILE_MP3 = ".mp3";
    public static final String FILE_MPEG = ".mpeg";
    public static final String FILE_ISO = ".iso";
    public static final String FILE_MOV = ".mov";
    public static final String FILE_APK = ".apk";
    public static final String FILE_PSD = ".psd";
    public static final String FILE_M3U = ".m3u";
    public static final String FILE_JPG = ".jpg";
    
    public static final String KEY_DOMOD_ID = "YOUR_DOMOB_PUBLISHER_ID";
    public static final String KEY_ADWO_ID = "YOUR_ADWO_PID";
    public static final boolean PRINT_LOG = true;
    public static final String PATH_ROOT = "/";
    public static final String PATH_SDCARD = "/sdcard";
    
    /**
     * Rounds the decimal that the value prints as, not its binary expansion: round(0.1, 1,
     * BigDecimal.ROUND_UP) gives 0.1.
     */
    public static double round(double value, int scale,int roundingMode) {
	BigDecimal bd = new BigDecimal(String.valueOf(value));
	// setScale throws ArithmeticException when roundingMode is ROUND_UNNECESSARY and digits would
	// be lost, and IllegalArgumentException for an unknown mode.
	return bd.setScale(scale, roundingMode).doubleValue();
    }

    /**
     * Same string-based rounding for float: round(0.15f, 1, BigDecimal.ROUND_HALF_DOWN) rounds
     * "0.15" down to 0.1. The float's exact binary value, slightly above 0.15, would have rounded
     * to 0.2. floatValue then returns the float nearest the result.
     */
    public static float round(float value, int scale,int roundingMode) {
	BigDecimal bd = new BigDecimal(String.valueOf(value));
	return bd.setScale(scale, roundingMode).floatValue();
    }
    
    /**
     * ROUND_UP rounds away from zero: round(1.2f) gives 1.2, round(1.21f) gives 1.3, round(1.0f)
     * gives 1.0, and round(-1.21f) gives -1.3.
     */
    public static float round(float value) {
	return round(value, FLOAT_LEN, BigDecimal.ROUND_UP);
    }
}

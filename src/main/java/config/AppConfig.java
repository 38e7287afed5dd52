package config;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import com.solmedor.setdiyer.statics.staticValues;

// What StartupActivity reads that staticValues does not hold; its folders and style are staticValues'.
public class AppConfig {
    // what list.name holds beside the set's name: the archive's extension
    public static final String listNamePrefix = staticValues.TYPE_MSESET;
    // the ad pack (R.raw.adpack) unpacks here, outside PATH_IMAG, whose folders are the styles
    public static final String adPackDir = staticValues.PATH + ".ad/";
    // the styles that R.raw.images brings
    public static final String[] imageStyles = {staticValues.FIN_GENERATION};
    // authorisation is asked of the partner app while it is installed; its answer sets these
    public static boolean ygoAuthorized = true;
    public static String authName = "";
    public static final String appVersion = "SOLMEDOR Set Diyer 1.0";
    public static final String storageTitle = "存储权限";
    public static final String storageMessage = "文件管理器权限用于且仅用于安装样式文件、保存存档和卡图。";
    public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int storageRequestCode = 1;
    // true when the app still runs on the old shared storage, which all-files access replaces
    public static final boolean legacyStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy();

    // from Android 11 storage is scoped: all-files access stands for the storage permissions
    public static boolean usesScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}

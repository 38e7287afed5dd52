package util;

import android.content.Context;

import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.statics.staticMethods;
import com.solmedor.setdiyer.statics.staticValues;

import java.io.File;

// The set storage's steps of StartupActivity that SetEditUtils does not hold.
public class CardSetStorage {
    // as SetListActivity does at its start: ert.ini written when absent and then read, color.inf copied when missing
    public static void initStorage(Context context) {
        File ini = new File(staticValues.PATH + "ert.ini");
        if (!ini.exists())
            SetEditUtils.saveSettings();
        SetEditUtils.readSettings(ini.getPath());
        File colors = new File(staticValues.PATH + "color.inf");
        if (!colors.isFile()) {
            colors.delete();
            staticMethods.copyFilesFromRaw(context, R.raw.colors, "color.inf", staticValues.PATH);
        }
    }

    // a set file of this app starts with SET_FILE_HEAD
    public static boolean isValidSet(String folder) {
        return FileUtils.filetoString(folder + "set").startsWith(staticValues.SET_FILE_HEAD);
    }
}

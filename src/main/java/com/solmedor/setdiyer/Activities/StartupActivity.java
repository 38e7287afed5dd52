/*
 * Runs at launch to secure storage access, prepare the app's folders and style assets, and then
 * hand off to the card editor. onCreate checks storage access and a signature or storage-mode
 * flag. If either check fails it shows a dialog that requests access, and the answer comes back
 * through onActivityResult or onRequestPermissionsResult before initialize runs. initialize
 * creates directories, resolves the saved style folder with fallbacks, and installs bundled images
 * on first run or when the default style is missing; otherwise it reopens an interrupted work set
 * or a freshly prepared set in CardEditActivity. The static cardEditorOpen flag blocks a second
 * editor launch, and the editor's result decides between reopening the editor and clearing the
 * work folders before ending the process.
 */
package com.solmedor.setdiyer.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import util.AppUtils;
import util.CardSetStorage;

import com.solmedor.setdiyer.Others.card;
import com.solmedor.setdiyer.Others.unZipA;
import com.solmedor.setdiyer.R;
import com.solmedor.setdiyer.Utils.FileUtils;
import com.solmedor.setdiyer.Utils.SetEditUtils;
import com.solmedor.setdiyer.Utils.ZipUnzipUtils;
import com.solmedor.setdiyer.statics.staticMethods;
import com.solmedor.setdiyer.statics.staticValues;

import config.AppConfig;

import auth.IntentJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StartupActivity extends AppCompatActivity {
    /**
     * Result code the editor must return to be reopened; any other result code from the editor
     * makes onEditResult shut the app down.
     */
    public static int cardEditResultCode = 89554;
    /**
     * Static, so it is shared by every instance of this activity in the process; set when the
     * editor is launched and cleared only when the editor returns cardEditResultCode.
     */
    static boolean cardEditorOpen = false;
    /**
     * Request codes routed in onActivityResult; the auth request uses the literal 2334 both in
     * initialize and in the switch.
     */
    private static final int cardEditRequestCode = 2335, storageManagerRequestCode = 2336;
    /**
     * Set when the stored style has to fall back to the default style and that folder is missing
     * too; it forces the first-run reinstall branch even when firstLaunch reports false, and is
     * cleared as soon as that branch runs.
     */
    private boolean styleResetPending = false;

    /**
     * Called from onCreate, from the dialog, after the all-files access screen returns, and again
     * after the style unzip completes; every step writes under external paths, so it must only run
     * once storage access is held.
     */
    private void initialize() {
        // Title fallbacks in order: the intent's "name" extra, then the saved list.name file with
        // the configured prefix, underscores and outer whitespace removed, then the current time
        // in milliseconds.
        String archiveName = getIntent().getStringExtra("name");
        if (archiveName == null) {
            File nameFile = new File(staticValues.PATH_TEMP + "list.name");
            if (nameFile.exists()) {
                archiveName = FileUtils.filetoString(nameFile).replace(AppConfig.listNamePrefix, "").replace("_", "").trim();
            } else {
                archiveName = System.currentTimeMillis() + "";
            }
        }
        setTitle(archiveName + "");

        File tempDirFile = new File(staticValues.PATH);
        if (!tempDirFile.exists() || !tempDirFile.isDirectory()) {
            tempDirFile.mkdirs();
        }
        // The ad pack is unpacked only when its folder is first created: the raw resource is
        // copied to PATH + "ad", unzipped into the pack folder, and the copied archive deleted.
        File adPackDirFile = new File(AppConfig.adPackDir);
        if (!adPackDirFile.exists() || !adPackDirFile.isDirectory()) {
            adPackDirFile.mkdirs();
            staticMethods.copyFilesFromRaw(this, R.raw.adpack, "ad", staticValues.PATH);
            try {
                ZipUnzipUtils.unZipFolder(staticValues.PATH + "ad", AppConfig.adPackDir);
            } catch (IOException e) {
            }
            new File(staticValues.PATH + "ad").delete();
        }
        File userDirFile = new File(staticValues.PATH_SCRIPT);
        if (!userDirFile.exists() || !userDirFile.isDirectory()) {
            userDirFile.mkdirs();
        }
        File exportDirFile = new File(staticValues.PATH_OUT);
        if (!exportDirFile.exists() || !exportDirFile.isDirectory()) {
            exportDirFile.mkdirs();
        }
        File setDirFile = new File(staticValues.PATH_SET);
        if (!setDirFile.exists() || !setDirFile.isDirectory()) {
            setDirFile.mkdirs();
        }
        File workDirFile = new File(staticValues.PATH_TEMP);
        if (!workDirFile.exists() || !workDirFile.isDirectory()) {
            workDirFile.mkdirs();
        }
        File cardsDirFile = new File(staticValues.PATH_PIC);
        if (!cardsDirFile.exists() || !cardsDirFile.isDirectory()) {
            cardsDirFile.mkdirs();
        }
        CardSetStorage.initStorage(this);

        // The flag is cleared whenever the package lookup throws or returns null, so requestAuth
        // runs only when that package is installed and the flag was already set.
        PackageManager pm = getPackageManager();
        boolean ygoInstalled = false;
        try {
            android.content.pm.PackageInfo pi = pm.getPackageInfo("com.ygo.feihua", PackageManager.GET_SIGNATURES);
            ygoInstalled = (pi != null);
        } catch (Exception e) {
        }
        if (!ygoInstalled) {
            AppConfig.ygoAuthorized = false;
        }
        if (AppConfig.ygoAuthorized) {
            // After an update the marker folder is deleted before auth is requested again; the
            // reply arrives in onActivityResult under 2334.
            if (AppUtils.isUpdated()) {
                Toast.makeText(this, "软件已更新，正在重新取得NOVADECK授权", Toast.LENGTH_SHORT).show();
                new File(staticValues.PATH + ".updated").delete();
            }
            AppUtils.requestAuth(this, 2334);
        }

        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
        // GENERATION keeps its current value when no preference has been stored.
        staticValues.GENERATION = spref.getString("style_generation", staticValues.GENERATION);
        if (!new File(staticValues.PATH_IMAG + staticValues.GENERATION).exists()) {
            // Try the same style in the other language versions
            String baseStyleName = staticValues.GENERATION;
            // Strips a three-character region suffix; for example "X_JP" has length 4 and '_' at
            // index 1, so it becomes "X".
            if (baseStyleName.charAt(baseStyleName.length() - 3) == '_')
                baseStyleName = baseStyleName.substring(0, baseStyleName.length() - 3);
            // Suffixes are tried in this order and the first existing folder wins; if none exists,
            // GENERATION is reset to the default style below.
            String[] regions = {"_SC", "_TC", "_JP", "_EN", "_KR"};
            boolean found = false;
            for (String r : regions) {
                staticValues.GENERATION = baseStyleName + r;
                if (new File(staticValues.PATH_IMAG + staticValues.GENERATION).exists()) {
                    found = true;
                    break;
                }
            }
            String msg;
            if (found) {
                msg = "找不到样式文件：" + baseStyleName + "，使用其他语言版本的相似样式";
            } else if (baseStyleName.equals(staticValues.FIN_GENERATION)) {
                staticValues.GENERATION = staticValues.FIN_GENERATION;
                msg = "样式文件出现致命错误，即将重装默认样式";
                styleResetPending = true;
            } else {
                staticValues.GENERATION = staticValues.FIN_GENERATION;
                msg = "找不到样式文件：" + baseStyleName + "，使用默认样式";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // Any fallback is saved, so the next launch starts from the replacement style.
            SharedPreferences.Editor edit = spref.edit();
            edit.putString("style_generation", staticValues.GENERATION);
            edit.apply();
        }

        if (staticMethods.isOldVIP()) {
            staticMethods.beVIP(this);
            Toast.makeText(getApplicationContext(), "检测到XYSE权限转移记录，已获取高级权限", Toast.LENGTH_LONG).show();
        }

        boolean isFirstRun = false;
        // First launch or a pending style reset: recreate the ".updated" marker folder, record the
        // version name, and load settings from ert.ini when that file exists.
        if (staticMethods.firstLaunch(getApplicationContext()) || styleResetPending) {
            styleResetPending = false;
            new File(staticValues.PATH + ".updated").mkdirs();
            staticMethods.writeVerName(getApplicationContext());
            if (new File(staticValues.PATH + "ert.ini").exists()) {
                SetEditUtils.readSettings(staticValues.PATH + "ert.ini");
            }
            // Non-lite installs wipe each configured style folder, then copy and unzip both
            // bundled archives. isFirstRun suppresses the set restore below, because the activity
            // relaunches itself once the image unzip reports completion.
            if (!staticMethods.isLite(getApplicationContext())) {
                isFirstRun = true;
                for (String _sn : AppConfig.imageStyles) {
                    FileUtils.ClearDir(staticValues.PATH_IMAG + _sn + "/");
                    new File(staticValues.PATH_IMAG + _sn + "/").delete();
                }
                staticMethods.copyFilesFromRaw(this, R.raw.images, "imgs", staticValues.PATH_IMAG);
                staticMethods.copyFilesFromRaw(this, R.raw.adpack, "ad", staticValues.PATH);
                try {
                    ZipUnzipUtils.unZipFolder(staticValues.PATH + "ad", AppConfig.adPackDir);
                    new File(staticValues.PATH + "ad").delete();
                    new File(staticValues.PATH_IMAG + "imgs").mkdirs();
                    // The image unzip runs on the thread pool; its completion starts a new
                    // StartupActivity and finishes this one, giving a fresh initialize pass.
                    unZipA task = new unZipA(staticValues.PATH_IMAG + "imgs", staticValues.PATH_IMAG, this, true, true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    task.setLoadDataComplete(new unZipA.isLoadDataListener() {
                        @Override
                        public void loadComplete() {
                            startActivity(new Intent(StartupActivity.this, StartupActivity.class));
                            finish();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        // Second install path: when the default style folder is missing or empty and the first-run
        // branch did not already install, the images are unpacked and initialize reruns on
        // completion instead of relaunching; lite installs only get a toast.
        File styleDir = new File(staticValues.PATH_IMAG + staticValues.FIN_GENERATION);
        // list() returns null for a non-directory or on an I/O error, so the null test comes
        // before the length test.
        if (!isFirstRun && (!styleDir.exists() || !styleDir.isDirectory() || styleDir.list() == null || styleDir.list().length <= 0)) {
            if (!staticMethods.isLite(this)) {
                isFirstRun = true;
                staticMethods.copyFilesFromRaw(this, R.raw.images, "imgs", staticValues.PATH_IMAG);
                try {
                    new File(staticValues.PATH_IMAG + "imgs").mkdirs();
                    unZipA task = new unZipA(staticValues.PATH_IMAG + "imgs", staticValues.PATH_IMAG, this, true, true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    task.setLoadDataComplete(new unZipA.isLoadDataListener() {
                        @Override
                        public void loadComplete() {
                            initialize();
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, "未安装样式。请前往设置下载", Toast.LENGTH_SHORT).show();
            }
        }

        // The set is only restored or opened when no image unzip was started in this pass.
        if (!isFirstRun) {
            File tempFile = new File(staticValues.PATH_SETFILE);
            // A set file, a valid set folder and at least one "name: " entry mean an earlier
            // session ended without the editor returning, which is the recovery case.
            if (tempFile.exists() && tempFile.isFile() && CardSetStorage.isValidSet(staticValues.PATH_SET)
                    && SetEditUtils.cardNameArray(staticValues.PATH_SETFILE, "name: ").length > 0) {
                File workSetFile = new File(staticValues.PATH_TEMP + "set");
                // An existing work copy is parsed into a card, normalized and reopened, keeping
                // the edits made in that session.
                if (workSetFile.exists()) {
                    card doc = new card();
                    SetEditUtils.StoC(doc, FileUtils.filetoString(workSetFile));
                    doc.normalize();
                    String setContent = doc.toString();
                    openCardEditor(setContent, getTitle().toString());
                } else {
                    // Without a work copy, it is rebuilt from entry 0 of the saved set and image0
                    // is copied to the temp image, deleting the target when the copy fails; the
                    // editor opens in finally, so it opens even if these steps throw.
                    try {
                        try (FileOutputStream fos = new FileOutputStream(workSetFile)) {
                            fos.write(SetEditUtils.getSet(staticValues.PATH_SET + "set", 0).getBytes());
                        }
                        if (!FileUtils.ForcedCopyFile(staticValues.PATH_SET + "image0", staticValues.PATH_TEMP + "image")) {
                            new File(staticValues.PATH_TEMP + "image").delete();
                        }
                        SetEditUtils.StoC(new card(), FileUtils.filetoString(workSetFile));
                    } catch (Exception e) {
                        Log.e("", "newopen", e);
                    } finally {
                        openCardEditor(SetEditUtils.getSet(staticValues.PATH_SET + "set", 0), getTitle().toString());
                    }
                }
                Toast.makeText(this, "检测到异常中断记录，已尽可能恢复数据", Toast.LENGTH_SHORT).show();
            } else if (SetEditUtils.prepareSet(staticValues.PATH_SET)) {
                try {
                    String workSetPath = staticValues.PATH_TEMP + "set";
                    try (FileOutputStream fos = new FileOutputStream(workSetPath)) {
                        fos.write(SetEditUtils.getSet(staticValues.PATH_SET + "set", 0).getBytes());
                    }
                    if (!FileUtils.ForcedCopyFile(staticValues.PATH_SET + "image0", staticValues.PATH_TEMP + "image")) {
                        new File(staticValues.PATH_TEMP + "image").delete();
                    }
                    SetEditUtils.StoC(new card(), FileUtils.filetoString(workSetPath));
                } catch (Exception e) {
                    Log.e("", "newopen", e);
                } finally {
                    openCardEditor(SetEditUtils.getSet(staticValues.PATH_SET + "set", 0), getTitle().toString());
                }
            }
        }
    }

    /**
     * With cardEditResultCode the flag is cleared first so openCardEditor is not blocked, and the
     * editor reopens with the returned set and title; appending "" turns a missing extra into the
     * text "null". Any other result code, including a cancel, clears the temp and set folders and
     * ends the process.
     */
    private void onEditResult(int resultCode, Intent ret) {
        if (resultCode == cardEditResultCode) {
            cardEditorOpen = false;
            openCardEditor(ret.getStringExtra("cardset") + "", ret.getStringExtra("title") + "");
        } else {
            FileUtils.ClearDir(staticValues.PATH_TEMP);
            FileUtils.ClearDir(staticValues.PATH_SET);
            finish();
            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * On Android 11 and later, a refusal leaves this activity open with only a toast; on older
     * versions no check is made here and initialize runs directly.
     */
    private void onStorageManagerResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Toast.makeText(getApplicationContext(), "文件管理器权限用于且仅用于安装样式文件、保存存档和卡图。\n权限不足，程序无法正常运行。", Toast.LENGTH_LONG).show();
                return;
            }
        }
        initialize();
    }

    /**
     * Guarded by the static flag, so repeated calls, such as from reruns of initialize, launch at
     * most one editor until its result arrives.
     */
    private void openCardEditor(String cardSet, String title) {
        if (!cardEditorOpen) {
            Intent intent = new Intent(this, CardEditActivity.class);
            intent.putExtra("cardset", cardSet);
            intent.putExtra("title", title);
            intent.putExtra("request", "EDIT");
            // The editor is always opened in EDIT mode on entry 0.
            intent.putExtra("position", 0);
            startActivityForResult(intent, cardEditRequestCode);
            cardEditorOpen = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Auth reply: any exception while reading the returned JSON marks authorization false;
            // otherwise the returned name is stored.
            case 2334:
                try {
                    org.json.JSONObject json = IntentJson.fromIntent(data);
                    AppConfig.authName = json.optString("name");
                    AppConfig.ygoAuthorized = true;
                } catch (Exception e) {
                    AppConfig.ygoAuthorized = false;
                }
                break;
            case cardEditRequestCode:
                onEditResult(resultCode, data);
                break;
            case storageManagerRequestCode:
                onStorageManagerResult();
                break;

            // Unknown request codes are only logged.
            default:
                Log.i("onActivityResult: ", "Unexpected value: " + requestCode);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.startup_version)).setText(AppConfig.appVersion);

        // Access counts as granted with all-files access on Android 11 and later, or the legacy
        // write permission; && binds tighter than ||.
        boolean used = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // In scoped-storage mode the check is the legacyStorage flag; otherwise the app's
        // signature must equal the expected one.
        boolean correctSignature = AppConfig.usesScopedStorage()
                ? !AppConfig.legacyStorage
                : AppUtils.getSignature(this).equals(AppUtils.expectedSignature());

        if (!used || !correctSignature) {
            new AlertDialog.Builder(this)
                    .setMessage(AppConfig.storageMessage)
                    .setTitle(AppConfig.storageTitle)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // When access is already held, the dialog appeared only because of the
                            // signature check, and initialize proceeds anyway. Otherwise access is
                            // requested through the settings screen, whose result returns under
                            // storageManagerRequestCode, or through the runtime permission dialog.
                            if (used) {
                                initialize();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    startActivityForResult(intent, storageManagerRequestCode);
                                } else {
                                    ActivityCompat.requestPermissions(StartupActivity.this, AppConfig.storagePermissions, AppConfig.storageRequestCode);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
            // Recorded right after the dialog is shown, before the user answers it.
            AppUtils.recordDenied(this);
        } else {
            try {
                // Exceptions from initialize on this path are shown as a long toast instead of
                // crashing the activity.
                initialize();
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant, the activity relaunches itself rather than calling initialize directly, so
        // onCreate checks access again; on denial it shows a toast and stays open.
        if (requestCode == AppConfig.storageRequestCode) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "存储权限用于安装样式文件、保存存档和卡图。没有赋予存储权限，程序无法正常运行。", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(this, StartupActivity.class));
                finish();
            }
        }
    }
}

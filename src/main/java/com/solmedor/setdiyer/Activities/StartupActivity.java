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

import util.AppUtils;
import util.CardSetStorage;
import util.FileHelper;
import util.ZipExtractor;

import com.solmedor.setdiyer.R;

import config.AppConfig;

import model.CardSetDocument;

import androidx.activity.result.contract.ActivityResultContracts;

import auth.IntentJson;

import task.ImageUnpackTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StartupActivity extends androidx.appcompat.app.AppCompatActivity {
    public static int cardEditResultCode = 89554;
    static boolean cardEditorOpen = false;
    private androidx.activity.result.ActivityResultLauncher<Intent> cardEditLauncher;
    private boolean styleResetPending = false;

    private void initialize() {
        String archiveName = getIntent().getStringExtra("name");
        if (archiveName == null) {
            File nameFile = new File(AppConfig.workDir + "list.name");
            if (nameFile.exists()) {
                archiveName = FileHelper.readText(nameFile).replace(AppConfig.listNamePrefix, "").replace("_", "").trim();
            } else {
                archiveName = System.currentTimeMillis() + "";
            }
        }
        setTitle(archiveName + "");

        File tempDirFile = new File(AppConfig.tempDir);
        if (!tempDirFile.exists() || !tempDirFile.isDirectory()) {
            tempDirFile.mkdirs();
        }
        File adPackDirFile = new File(AppConfig.adPackDir);
        if (!adPackDirFile.exists() || !adPackDirFile.isDirectory()) {
            adPackDirFile.mkdirs();
            AppUtils.extractRaw(this, R.raw.adpack, "ad", AppConfig.tempDir);
            try {
                ZipExtractor.unzip(new File(AppConfig.tempDir + "ad"), AppConfig.adPackDir);
            } catch (IOException e) {
            }
            new File(AppConfig.tempDir + "ad").delete();
        }
        File userDirFile = new File(AppConfig.userDir);
        if (!userDirFile.exists() || !userDirFile.isDirectory()) {
            userDirFile.mkdirs();
        }
        File exportDirFile = new File(AppConfig.exportDir);
        if (!exportDirFile.exists() || !exportDirFile.isDirectory()) {
            exportDirFile.mkdirs();
        }
        File setDirFile = new File(AppConfig.setDir);
        if (!setDirFile.exists() || !setDirFile.isDirectory()) {
            setDirFile.mkdirs();
        }
        File workDirFile = new File(AppConfig.workDir);
        if (!workDirFile.exists() || !workDirFile.isDirectory()) {
            workDirFile.mkdirs();
        }
        File cardsDirFile = new File(AppConfig.cardsDir);
        if (!cardsDirFile.exists() || !cardsDirFile.isDirectory()) {
            cardsDirFile.mkdirs();
        }
        CardSetStorage.initStorage(this);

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
            if (AppUtils.isUpdated()) {
                Toast.makeText(this, "软件已更新，正在重新取得NOVADECK授权", Toast.LENGTH_SHORT).show();
                new File(AppConfig.tempDir + ".updated").delete();
            }
            AppUtils.requestAuth(this, 2334);
        }

        SharedPreferences spref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        AppConfig.styleName = spref.getString("style_generation", AppConfig.styleName);
        if (!new File(AppConfig.styleRoot + AppConfig.styleName).exists()) {
            // Try the same style in the other language versions
            String baseStyleName = AppConfig.styleName;
            if (baseStyleName.charAt(baseStyleName.length() - 3) == '_')
                baseStyleName = baseStyleName.substring(0, baseStyleName.length() - 3);
            String[] regions = {"_SC", "_TC", "_JP", "_EN", "_KR"};
            boolean found = false;
            for (String r : regions) {
                AppConfig.styleName = baseStyleName + r;
                if (new File(AppConfig.styleRoot + AppConfig.styleName).exists()) {
                    found = true;
                    break;
                }
            }
            String msg;
            if (found) {
                msg = "找不到样式文件：" + baseStyleName + "，使用其他语言版本的相似样式";
            } else if (AppConfig.styleName.equals("YGO_Gen10_SC")) {
                msg = "样式文件出现致命错误，即将重装默认样式";
                styleResetPending = true;
            } else {
                AppConfig.styleName = "YGO_Gen10_SC";
                msg = "找不到样式文件：" + baseStyleName + "，使用默认样式";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor edit = spref.edit();
            edit.putString("style_generation", AppConfig.styleName);
            edit.apply();
        }

        if (AppUtils.checkXyse()) {
            AppUtils.grantAdvanced(this);
            Toast.makeText(getApplicationContext(), "检测到XYSE权限转移记录，已获取高级权限", Toast.LENGTH_LONG).show();
        }

        boolean isFirstRun = false;
        if (AppUtils.needsUnpack(getApplicationContext()) || styleResetPending) {
            styleResetPending = false;
            new File(AppConfig.tempDir + ".updated").mkdirs();
            AppUtils.markUnpacked(getApplicationContext());
            if (new File(AppConfig.tempDir + "ert.ini").exists()) {
                CardSetStorage.importErt(AppConfig.tempDir + "ert.ini", this);
            }
            if (!AppUtils.hasImages(getApplicationContext())) {
                isFirstRun = true;
                for (String _sn : AppConfig.imageStyles) {
                    FileHelper.clearDir(AppConfig.styleRoot + _sn + "/");
                    new File(AppConfig.styleRoot + _sn + "/").delete();
                }
                AppUtils.extractRaw(this, R.raw.images, "imgs", AppConfig.styleRoot);
                AppUtils.extractRaw(this, R.raw.adpack, "ad", AppConfig.tempDir);
                try {
                    ZipExtractor.unzip(new File(AppConfig.tempDir + "ad"), AppConfig.adPackDir);
                    new File(AppConfig.tempDir + "ad").delete();
                    new File(AppConfig.styleRoot + "imgs").mkdirs();
                    ImageUnpackTask task = new ImageUnpackTask(AppConfig.styleRoot + "imgs", AppConfig.styleRoot, this, true, true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    task.setOnFinishListener(new ImageUnpackTask.OnFinishListener() {
                        @Override
                        public void onFinished() {
                            startActivity(new Intent(StartupActivity.this, StartupActivity.class));
                            finish();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        File styleDir = new File(AppConfig.styleRoot + "YGO_Gen10_SC");
        if (!styleDir.exists() || !styleDir.isDirectory() || styleDir.list() == null || styleDir.list().length <= 0) {
            if (!AppUtils.hasImages(this)) {
                isFirstRun = true;
                AppUtils.extractRaw(this, R.raw.images, "imgs", AppConfig.styleRoot);
                try {
                    new File(AppConfig.styleRoot + "imgs").mkdirs();
                    ImageUnpackTask task = new ImageUnpackTask(AppConfig.styleRoot + "imgs", AppConfig.styleRoot, this, true, true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    task.setOnFinishListener(new ImageUnpackTask.OnFinishListener() {
                        @Override
                        public void onFinished() {
                            initialize();
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, "未安装样式。请前往设置下载", Toast.LENGTH_SHORT).show();
            }
        }

        if (!isFirstRun) {
            File tempFile = new File(AppConfig.archivePath);
            if (tempFile.exists() && tempFile.isFile() && CardSetStorage.isValidSet(AppConfig.setDir)
                    && CardSetStorage.findLines(AppConfig.archivePath, "name: ").length > 0) {
                File workSetFile = new File(AppConfig.workDir + "set");
                if (workSetFile.exists()) {
                    CardSetDocument doc = new CardSetDocument();
                    CardSetStorage.parseInto(doc, FileHelper.readText(workSetFile));
                    doc.normalize();
                    String setContent = doc.toString();
                    openCardEditor(setContent, getTitle().toString());
                } else {
                    try {
                        FileOutputStream fos = new FileOutputStream(workSetFile);
                        fos.write(CardSetStorage.readAllText(AppConfig.setDir + "set", 0).getBytes());
                        fos.close();
                        if (!FileHelper.copyFile(AppConfig.setDir + "image0", AppConfig.workDir + "image")) {
                            new File(AppConfig.workDir + "image").delete();
                        }
                        CardSetStorage.parseInto(new CardSetDocument(), FileHelper.readText(workSetFile));
                    } catch (Exception e) {
                        Log.e("", "newopen", e);
                    } finally {
                        openCardEditor(CardSetStorage.readAllText(AppConfig.setDir + "set", 0), getTitle().toString());
                    }
                }
                Toast.makeText(this, "检测到异常中断记录，已尽可能恢复数据", Toast.LENGTH_SHORT).show();
            } else if (CardSetStorage.hasContent(AppConfig.setDir)) {
                try {
                    String workSetPath = AppConfig.workDir + "set";
                    FileOutputStream fos = new FileOutputStream(workSetPath);
                    fos.write(CardSetStorage.readAllText(AppConfig.setDir + "set", 0).getBytes());
                    fos.close();
                    if (!FileHelper.copyFile(AppConfig.setDir + "image0", AppConfig.workDir + "image")) {
                        new File(AppConfig.workDir + "image").delete();
                    }
                    CardSetStorage.parseInto(new CardSetDocument(), FileHelper.readFile(workSetPath));
                } catch (Exception e) {
                    Log.e("", "newopen", e);
                } finally {
                    openCardEditor(CardSetStorage.readAllText(AppConfig.setDir + "set", 0), getTitle().toString());
                }
            }
        }
    }

    private void onEditResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == cardEditResultCode) {
            cardEditorOpen = false;
            Intent ret = result.getData();
            openCardEditor(ret.getStringExtra("cardset") + "", ret.getStringExtra("title") + "");
        } else {
            FileHelper.clearDir(AppConfig.workDir);
            FileHelper.clearDir(AppConfig.setDir);
            finish();
            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private void onStorageManagerResult(androidx.activity.result.ActivityResult result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Toast.makeText(getApplicationContext(), "文件管理器权限用于且仅用于安装样式文件、保存存档和卡图。\n权限不足，程序无法正常运行。", Toast.LENGTH_LONG).show();
                return;
            }
        }
        initialize();
    }

    private void openCardEditor(String cardSet, String title) {
        if (!cardEditorOpen) {
            Intent intent = new Intent(this, CardEditActivity.class);
            intent.putExtra("cardset", cardSet);
            intent.putExtra("title", title);
            intent.putExtra("request", "EDIT");
            intent.putExtra("position", 0);
            cardEditLauncher.launch(intent);
            cardEditorOpen = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2334:
                try {
                    org.json.JSONObject json = IntentJson.fromIntent(data);
                    AppConfig.authName = json.optString("name");
                    AppConfig.ygoAuthorized = true;
                } catch (Exception e) {
                    AppConfig.ygoAuthorized = false;
                }
                break;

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

        boolean used = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()
                || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        cardEditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), res -> onEditResult(res));
        androidx.activity.result.ActivityResultLauncher<Intent> storageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), res -> onStorageManagerResult(res));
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
                            if (used) {
                                initialize();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    storageLauncher.launch(intent);
                                } else {
                                    androidx.core.app.ActivityCompat.requestPermissions(StartupActivity.this, AppConfig.storagePermissions, AppConfig.storageRequestCode);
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
            AppUtils.recordDenied(this);
        } else {
            try {
                initialize();
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConfig.storageRequestCode) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "存储权限用于安装样式文件、保存存档和卡图。没有赋予存储权限，程序无法正常运行。", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(this, StartupActivity.class));
                finish();
            }
        }
    }
}

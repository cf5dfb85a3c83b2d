/*
 * Downloads and caches a JSON catalogue of card packs and the PNG images of each pack on external
 * storage, using only static fields shared by static methods. mContext is set by constructing a
 * subclass instance, and initPathes must then run before any method that uses the destination
 * paths. isFileExists fetches the JSON file when it is absent, and pushImagesToSDCard reads it,
 * stores the pack count and downloads each image not yet on disk. GetNames compares the server's
 * catalogue version with jsonSDCard, which pushImagesToSDCard records, and fetches the file again
 * when the server's is higher. Failures are printed or logged and then swallowed.
 */
package ua.garsarex.memory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class ThemesParcer {
    private final static boolean DEBUG = true;
    private final static String LOG_TAG = "ThemesParcer";

    private static final String PACKS = "packs";
    private static final String VERSIONS = "versions";

    public static JSONArray jArrName;
    public static JSONArray jArrVer;
    static JSONObject locJSONObj;
    public static Context mContext;
    static String jsonStr;
    static int themesForDownload;
    public static String defaultStoragePath;
    static String destImagesPath;
    static int jsonServer;
    static int jsonSDCard;
    static String strForSubDir;
    static String strForSubDirPath;

    public static String sourceFilePath = "http://www.cardpacks.example/datastorage/cards_packs.json";
    public static String packTitleImageName = "menu_pager_image";
    public static int imagesNumber = 50;
    private static String url = "http://www.cardpacks.example/datastorage/cards_packs.json";
    private static String packageName = "ua.garsarex.memory";
    /**
     * These initial values are built while defaultStoragePath is still null, so initPathes has to
     * replace them before files are read or written.
     */
    public static String destMainDirPath = defaultStoragePath + "/Android/data/" + packageName + "/";
    public static String destPacksDirPath = defaultStoragePath + "/Android/data/" + packageName + "/packs/";
    private static String jsonFileName = "cards_packs.json";
    public static String destFilePath = defaultStoragePath + "/Android/data/" + packageName + "/" + jsonFileName;
    int i;

    public ThemesParcer(Context context) {
        mContext = context;
    }

    public static GetNames getInstanceOfGetNames() {
        return new GetNames();
    }

    public static void initPathes() {
        // The three destination paths below are all derived from this one, so they stay consistent
        // whenever this method runs.
        defaultStoragePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + mContext.getPackageName();
        destMainDirPath = defaultStoragePath + "/";
        destPacksDirPath = defaultStoragePath + "/" + "packs" + "/";
        destFilePath = defaultStoragePath + "/" + jsonFileName;
    }

    public static JSONObject makeJSONObject() {
        JSONObject jsonObj = null;
        try {
            File jsonFile = new File(destMainDirPath, jsonFileName);
            FileInputStream fileInputStream = new FileInputStream(jsonFile);
            jsonStr = null;
            try {
                FileChannel fc = fileInputStream.getChannel();
                // The whole file is mapped read-only and decoded with the platform default
                // charset.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonStr = Charset.defaultCharset().decode(bb).toString();
            } finally {
                fileInputStream.close();
            }
            // Any failure, such as a missing file or malformed JSON, leaves jsonObj null, and
            // callers must check for that.
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public static void pushImagesToSDCard(String[] nameOfImages, int launchCounter) {
        try {
            JSONObject jsonObj = makeJSONObject();
            if (jsonObj != null) {
                jArrName = jsonObj.getJSONArray(PACKS);
                SharedPreferences sharedPref = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                sharedPref.edit().putInt("packsCount", jArrName.length()).apply();
                jArrVer = jsonObj.getJSONArray(VERSIONS);
                themesForDownload = jArrName.length();
                // On the first launch only pack 0 is fetched. For example, with 5 packs and
                // launchCounter 1, the outer loop runs once.
                if (launchCounter == 1) themesForDownload = 1;
                int l = nameOfImages.length;
                isDirExists(destPacksDirPath);
                for (int i = 0; i < themesForDownload; i++) {
                    // This is called for its side effect: it sets strForSubDir, which the paths
                    // below are built from.
                    getThemeName(i);
                    strForSubDirPath = destPacksDirPath + strForSubDir + "/";
                    for (int j = 0; j < l; j++) {
                        String sourceDirPath = "http://www.cardpacks.example/datastorage/" + strForSubDir + "/"
                                + nameOfImages[j] + ".png";
                        destImagesPath = destPacksDirPath + strForSubDir + "/" + nameOfImages[j] + ".png";
                        // Image names that resolve outside the packs folder, for example one
                        // containing "../", are skipped instead of downloaded.
                        if (!isInsideDir(destPacksDirPath, destImagesPath)) {
                            continue;
                        }
                        // Only images that are not already on disk are downloaded, so a repeated
                        // call fetches just what is missing.
                        isCardsDirExists(strForSubDirPath, sourceDirPath, destImagesPath);
                    }
                }
                int l2 = jArrVer.length();
                // Only the last entry's version is kept in jsonSDCard.
                for (int i = 0; i < l2; i++) {
                    JSONObject c = jArrVer.getJSONObject(i);
                    jsonSDCard = c.getInt("version");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The separator is appended so that a sibling folder sharing the prefix, such as "packs2"
        // next to "packs", does not count as inside.
        return target.startsWith(base + File.separator);
    }

    public static void isFileExists() {
        isDirExists(destMainDirPath);
        File file = new File(destMainDirPath, jsonFileName);
        if (!file.exists()) {
            // Only an absent file triggers the download; replacing an existing copy is left to
            // GetNames.
            downloadData(sourceFilePath, destFilePath);
        }
    }

    public static boolean isNetworkAvailable() {
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isNetwork = networkInfo != null && networkInfo.isConnected();
        if (isNetwork) {
            int connectivityType = networkInfo.getType();
            boolean useMobileData = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    .getBoolean("mobileData", false);
            // Wi-Fi and Ethernet always count. Any other connected type counts only when the
            // "mobileData" preference is true, and that preference defaults to false.
            if (connectivityType == ConnectivityManager.TYPE_ETHERNET || connectivityType == ConnectivityManager.TYPE_WIFI || useMobileData) {
                flag = true;
            }
        }
        return flag;
    }


    public static void isDirExists(String dest) {
        File mainDir = new File(dest);
        if (!mainDir.isDirectory()) {
            mainDir.mkdirs();
        }
    }

    public static void isCardsDirExists(String path1, String path2, String path3) {
        isDirExists(path1);
        File imageFile = new File(path3);
        // path1 is the pack folder, path2 the source URL and path3 the local image file.
        if (!imageFile.isFile()) downloadData(path2, path3);
    }

    /**
     * The whole body is read into memory before the output file is opened, so a read that fails
     * part-way creates no file at dest.
     */
    public static void downloadData(String source, String dest) {
        DataInputStream dis = null;
        DataOutputStream dos = null;

        try {
            URL u = new URL(source);
            URLConnection conn = u.openConnection();
            int contentLength = conn.getContentLength();

            dis = new DataInputStream(conn.getInputStream());

            // A response without a length (chunked) is read to its end.
            byte[] buffer;
            if (contentLength >= 0) {
                buffer = new byte[contentLength];
                // If the stream ends before contentLength bytes arrive, readFully throws
                // EOFException, which the IOException handler catches.
                dis.readFully(buffer);
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copyFile(dis, bytes);
                buffer = bytes.toByteArray();
            }
            dis.close();

            dos = new DataOutputStream(new FileOutputStream(new File(dest)));
            dos.write(buffer);
            dos.flush();
            dos.close();

        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            // This covers the paths where an exception skipped the closes above.
            try {
                if (dis != null) dis.close();
                if (dos != null) dos.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    public static String getThemeName(int i) {
        String m = null;

        try {
            // jArrName is loaded lazily from the cached file when pushImagesToSDCard has not
            // filled it yet.
            if (jArrName == null) {
                jArrName = makeJSONObject().getJSONArray(PACKS);
            }
            locJSONObj = jArrName.getJSONObject(i);
            m = locJSONObj.getString("name");
            // strForSubDir and locJSONObj are shared state that the download loop reads after this
            // call.
            strForSubDir = m;
        } catch (JSONException e) {
            e.printStackTrace();
            m = null;
        }
        return m;
    }

    public static String getTitleImagePath(String subDir) {
        return destPacksDirPath + subDir + "/" + packTitleImageName + ".png";
    }

    public static String getImagePath(String pTheme, int pImageNumber) {
        // For example, pTheme "X" and pImageNumber 3 give destPacksDirPath + "X/3.png".
        return destPacksDirPath + pTheme + "/" + Integer.toString(pImageNumber) + ".png";
    }

    /**
     * The JSON file name is copied from the asset root into defaultStoragePath. Every other name
     * gets ".png" and is copied from the "Food and drinks" pack in the assets into the pack folder
     * of the same name. A failed file is logged, and the loop moves on to the next one.
     */
    public static void copyAssets(String[] nameOfImages) {
        AssetManager assetManager = mContext.getAssets();
        ArrayList<String> fileList = new ArrayList<>(Arrays.asList(nameOfImages));
        for (String filename : fileList) {
            InputStream in;
            OutputStream out;
            File outFile;
            try {
                String inFilePath = filename;
                String path = destPacksDirPath + "/Food and drinks/";
                if (filename.equals(jsonFileName)) {
                    path = defaultStoragePath;
                } else {
                    filename = filename + ".png";
                    inFilePath = "packs/Food and drinks/" + filename;
                    isDirExists(path);
                }
                in = assetManager.open(inFilePath);
                outFile = new File(path, filename);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    /**
     * The data is copied in 1 KB chunks until read returns -1. Neither stream is closed here, so
     * the caller owns both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The catalogue is fetched in doInBackground, off the main thread. If the fetch or the parsing
     * fails, jsonServer keeps its earlier value.
     */
    public static class GetNames extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler serviceHandler = new ServiceHandler();
            String locStr = serviceHandler.makeServiceCall(sourceFilePath, 1);
            if (locStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(locStr);
                    JSONArray verArr = jsonObj.getJSONArray(VERSIONS);
                    int l = verArr.length();
                    for (int i = 0; i < l; i++) {
                        JSONObject c = verArr.getJSONObject(i);
                        jsonServer = c.getInt("version");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // jsonSDCard is still 0 when pushImagesToSDCard has not run yet, so any positive
            // server version, such as 2, triggers a download here.
            if (jsonSDCard < jsonServer) {
                downloadData(sourceFilePath, destFilePath);
            }
            return null;
        }
    }
}

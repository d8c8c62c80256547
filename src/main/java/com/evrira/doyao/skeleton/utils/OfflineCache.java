/*
 * Stores and loads BaseModel objects as Java-serialized files, one file per key. The directory is
 * chosen on each call: the external path when that directory exists, otherwise the app path. save
 * and read lock on the key string, so calls that pass the same String instance run one at a time,
 * and saveAsync runs save on a background thread. Failures are printed and swallowed: save reports
 * nothing, and read returns null.
 */
package com.evrira.doyao.skeleton.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evrira.doyao.skeleton.config.AppConfig;
import com.evrira.doyao.skeleton.model.BaseModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class OfflineCache {

    public static File getCacheDirectory (Context context){
        context.getCacheDir();
        String externalPath = AppConfig.SDCARD_OFFLINE_CACHE_PATH;
        File file = new File(externalPath);
        if (!file.exists()) {
            externalPath = AppConfig.APP_OFFLINE_CACHE_PATH;
            file = new File(externalPath);
        }
        return file;
    }

    /**
     * The key is appended directly to the directory path string with no separator added; the
     * existence test covers only the external directory, not the key's own file.
     */
    public static File getCachePath(Context context, String key){
        context.getCacheDir();
        String externalPath = AppConfig.SDCARD_OFFLINE_CACHE_PATH;
        File file = new File(externalPath);
        if (!file.exists()) {
            externalPath = AppConfig.APP_OFFLINE_CACHE_PATH + key;
            file = new File(externalPath);
        } else {
            externalPath = AppConfig.SDCARD_OFFLINE_CACHE_PATH + key;
            file = new File(externalPath);
        }

        return file;
    }

    public static void save(BaseModel model, String key, Context context){
        Log.d("cc", "save before synchronized:" + key);
        // String literals are interned, so callers that pass the same literal key share one lock
        // across threads.
        synchronized(key) {
            Log.d("cc", "save in synchronized:" + key);
            ObjectOutputStream oos = null;
            FileOutputStream fileOutput = null;
            try {
                File file = getCachePath(context, key);
                if (file != null) {
                    // Opening the stream truncates any earlier file, so the file holds only the
                    // latest model. A null model writes a null reference, which read later returns
                    // as null.
                    fileOutput = new FileOutputStream(file);
                    oos = new ObjectOutputStream(fileOutput);
                    oos.writeObject(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the object stream also closes the file stream under it, so the file
                // stream is closed directly only when the object stream was never created.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {

                    }
                } else if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }

    /**
     * The model is serialized when the task runs, not at this call, so changes made to it in
     * between are saved too.
     */
    public static void saveAsync(final BaseModel model, final String key, final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                save(model, key, context);
                return null;
            }
        }.execute();
    }

    public static BaseModel read(String key, Context context){
        BaseModel model = null;
        Log.d("cc", "read before synchronized:" + key);
        synchronized(key) {
            Log.d("cc", "read in synchronized:" + key);
            File file = getCachePath(context, key);
            // A missing file yields null without opening anything.
            if (file != null && file.exists()) {
                ObjectInputStream cacheInput = null;
                FileInputStream fileInput = null;
                try {
                    fileInput = new FileInputStream(file);
                    // The file may lie on shared storage: only cached model classes are read back.
                    cacheInput = new ObjectInputStream(fileInput) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Runs for every class descriptor in the stream, including those of
                            // referenced objects, not just the top-level one. A rejected class
                            // stops the read and read returns null.
                            Class<?> type = super.resolveClass(desc);
                            if (!BaseModel.class.isAssignableFrom(type)) {
                                throw new InvalidClassException(desc.getName(), "not a cached model");
                            }
                            return type;
                        }
                    };
                    model = (BaseModel) cacheInput.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cacheInput != null) {
                        try {
                            cacheInput.close();
                        } catch (IOException e) {

                        }
                    } else if (fileInput != null) {
                        try {
                            fileInput.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }

        return model;
    }
}

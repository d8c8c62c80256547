/*
 * Loads the region tree once from the assets file into one list. Queries then filter that list by
 * parent code. A single shared instance holds the list, and init may give it a context first. When
 * init was not called, loading falls back to the context from Skeleton.app(). Loading waits for
 * the first query, and loadPlaces is synchronized so two callers cannot read the file twice.
 */
package com.baidu.classroom.moudles.selectschool.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.classroom.moudles.selectschool.model.Place;
import com.evrira.doyao.skeleton.Skeleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Provinces, cities and districts for choosing a school, read once from the plain data file
 * assets/places.txt: one place a line, "code TAB parent-code TAB name", an empty parent code for a
 * province, '#' starting a comment line.
 */
public class PlaceRepository {

    private static final String PLACES_FILE = "places.txt";

    /**
     * Created on first use by getInstance, which is synchronized so only one instance exists.
     */
    private static PlaceRepository instance;

    /**
     * The application context, so the long-lived singleton does not hold on to the activity that
     * called init.
     */
    private Context context;
    private ArrayList<Place> places;

    public static synchronized PlaceRepository getInstance() {
        if (instance == null) {
            instance = new PlaceRepository();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Provinces are the places whose parent field was blank in the file and so is stored as null.
     */
    public ArrayList<Place> getProvinces() {
        return getChildPlaces(null);
    }

    /**
     * The places directly under the given code, in file order; none for an unknown code.
     */
    public ArrayList<Place> getChildPlaces(String parentCode) {
        // Every call scans the whole list and returns a new list, so callers may change the result
        // without changing the cache.
        ArrayList<Place> result = new ArrayList<Place>();
        for (Place place : loadPlaces()) {
            // TextUtils.equals counts two nulls as equal, which is how a null parentCode matches
            // the provinces.
            if (TextUtils.equals(place.getParentCode(), parentCode)) {
                result.add(place);
            }
        }
        return result;
    }

    private synchronized ArrayList<Place> loadPlaces() {
        // The result is cached even when reading failed, so the file is never read a second time.
        if (places == null) {
            ArrayList<Place> loaded = new ArrayList<Place>();
            Context ctx = context != null ? context : Skeleton.app();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(PLACES_FILE), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    // The limit of -1 keeps trailing empty fields. For example, "a\tb\t" gives
                    // three fields and is kept with an empty name; the default split would give
                    // two, and the line would be skipped.
                    String[] fields = line.split("\t", -1);
                    // Lines with fewer than three fields are skipped, and any fields after the
                    // third are ignored.
                    if (fields.length < 3) {
                        continue;
                    }
                    String parent = fields[1].trim();
                    // A blank parent becomes null, so that getChildPlaces(null) can match it.
                    loaded.add(new Place(fields[0].trim(), fields[2].trim(), parent.length() == 0 ? null : parent));
                }
            } catch (IOException e) {
                // After a read error, the places read before it (possibly none) are what gets
                // cached.
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            places = loaded;
        }
        return places;
    }
}

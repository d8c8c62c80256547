/*
 * Runs a local keyword-spotting decoder through a native engine, driven by named events passed to
 * send. A start event reads and verifies a license, pushes integer parameter pairs to the engine,
 * loads a grammar (with slot lists substituted when the grammar comes from a file), initializes
 * the engine with a resource file and resets it to the scene ids found in the grammar. While
 * working, data events decode audio chunks, and each hit is posted as a partial result and cached.
 * A stop event flushes the decoder with the end flag, joins the cached hits into one final result
 * and frees the engine. All output reaches the owner asynchronously through
 * EventManagerMessagePool, and the over flag lets at most one .error or .finish through per
 * instance.
 */
package com.baidu.speech;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.speech.easr.EasrFactory;
import com.baidu.speech.easr.EasrNativeJniInterface;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManagerDec4LocalKws implements EventManagerSubModule {
	private EventManager mOwner;

	/**
	 * Set only after a start event succeeds end to end; it gates data and self-error handling and
	 * decides whether stop produces a result.
	 */
	private boolean mWorking = false;


    private static final String TAG = "EventManagerDec4Kws";
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(TAG);
	/**
	 * While working, an event with this name stops decoding and forwards its params as the
	 * module's error; with the default prefix it is "dec.self-error".
	 */
	public final String REQ_SELF_ERROR ;
	private EasrNativeJniInterface easr = EasrFactory.makeJni();
	/**
	 * Holds each decoded hit in arrival order; stop joins them into the final text.
	 */
	private ArrayList<JSONObject> mCachedResult = new ArrayList<JSONObject>();
	private Context context;
	/**
	 * prefInput qualifies the event names this module accepts, and prefOutput prefixes every event
	 * it emits.
	 */
	private String prefInput;
	private String prefOutput;

	public EventManagerDec4LocalKws(Context context, String prefInput, String prefOutput) {
        this.context = context;
        this.prefInput = prefInput;
        this.prefOutput = prefOutput;

		REQ_SELF_ERROR = prefInput + ".self-error";
	}

	/**
	 * Uses "dec" as both the input and the output prefix.
	 */
	public EventManagerDec4LocalKws(Context context) {
		this(context, "dec");
	}

	public EventManagerDec4LocalKws(Context context, String pref) {
		this(context, pref, pref);
	}

	@Override
	public void setOwner(EventManager owner) {
		mOwner = owner;
	}

	@Override
	public void registerListener(EventListener listener) {}

	@Override
	public void unregisterListener(EventListener listener) {}

    /**
     * Once true, no further .error or .finish is offered, so the owner sees at most one terminal
     * event from this instance.
     */
    private boolean over = false;
	@Override
	public void send(String name, String params, byte[] data, int offset, int length) {
		// Bare names get the input prefix, so "start" with prefix "dec" becomes "dec.start".
		if (!name.contains(".")) {
			name = prefInput + "." + name;
		}

		try {
			// Empty params become an empty JSON object. Any exception from parsing or handling,
			// including those thrown on purpose by the JSON overload, lands in the catch below.
			send(name, TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params), data, offset, length);
		} catch (Exception e) {
			e.printStackTrace();
			Map<String, Object> err = new HashMap<String, Object>();
            String desc = "" + e;
            // A message like "java.lang.Exception: #5, Other client side errors..." yields error
            // "5". A message without a "#digits," marker falls back to "7".
            Pattern pattern = Pattern.compile(".*?#(\\d+)[\t]*,.+");
            Matcher matcher = pattern.matcher(desc);
			err.put("error", matcher.find() ? matcher.group(1) : "7");
			err.put("desc", desc);
            err.put("-debug", "input(" + name+ "," + params + ")" );
            if (!over) {
                EventManagerMessagePool.offer(mOwner, prefOutput + ".error", new JSONObject(err), null, 0, 0);
                over = true;
            }
		}
	}

	/**
	 * The name is checked against each block in turn, and a call runs the block it matches plus
	 * the working-only checks at the end.
	 */
	public void send(String name, JSONObject params, byte[] data, int off, int len) throws Exception {
		if ((prefInput + ".start").equals(name)) {
			EventManagerMessagePool.offer(mOwner, prefOutput + ".start-calling");

			String licenseFile = params.optString("license");
			logger.info("license: " + licenseFile);
			if (TextUtils.isEmpty(licenseFile)) {
                throw new Exception("license not set!");
            }
			// The license is read into a fixed 32768-byte buffer until end of stream, and
			// licenseLength counts only the bytes actually filled.
			byte[] license = new byte[32768];

			int licenseLength = 0;
			InputStream licIn = null;
            try {
				String tmp = licenseFile.contains("://") ? licenseFile : "file://" + licenseFile;
				Pattern p = Pattern.compile("(.*?)://(.*)");
				Matcher m = p.matcher(tmp);
				if (m.find()) {
					String schema = m.group(1);
					String file = m.group(2);
					if (schema.equalsIgnoreCase("file")) {
						licIn = new FileInputStream(file);
					} else if (schema.equalsIgnoreCase("asset")) {
						String s = file.startsWith("/") ? "" : "/";
						licIn = getClass().getResourceAsStream("/assets" + s + file);
					} else if (schema.equalsIgnoreCase("res")) {
						licIn = getClass().getResourceAsStream(file);
					}
				}
				while (true) {
					int len_read = licIn.read(license, licenseLength, license.length - licenseLength);
					if (-1 == len_read) {
						break;
					}
					licenseLength += len_read;
				}
            } catch (Exception e) {
                // Any failure while opening or reading is rethrown with the license value in the
                // message.
                throw new Exception("license read failure! license=" + licenseFile, e);
            } finally {
				if (licIn != null) {
					licIn.close();
				}
			}
			AuthEasrHelper.verify(license, licenseLength);

            // Parameters form a flat list read as key,value pairs, and the fixed first pair is
            // always sent. For example, "kws-params" of "3,10,5,2" adds the pairs (3,10) and
            // (5,2). A non-numeric entry, or an odd count that leaves a key without a value,
            // throws, and the string overload reports it as error "7".
            ArrayList<Integer> kwsParams = new ArrayList<Integer>();
            kwsParams.add(0x04);
            kwsParams.add(0x01);
            String strKwsParams = params.optString("kws-params", "");
            if (!TextUtils.isEmpty(strKwsParams)) {
                for (String s : strKwsParams.split(",")) {
                    kwsParams.add(Integer.parseInt(s));
                }
            }
            for (int i = 0; i < kwsParams.size(); i += 2) {
                int key = kwsParams.get(i);
                int val = kwsParams.get(i + 1);
                int r = easr.KWSSetParam(key, val);
                if (r < 0) {
                    throw new Exception("jni.KWSSetParam(" + key + "," + val + "): " + r);
                }
            }


			// The grammar is either inline text or a path to a grammar file, and slot-data is
			// applied only to file grammars.
			String grammarParam = params.optString("grammar");
            JSONObject slots = params.optJSONObject("slot-data");
            String grammar = parseGrammar(grammarParam, slots);


            if (TextUtils.isEmpty(grammar)) {
            }

            // "kws.res-file" takes precedence over "res-file", which takes precedence over this
            // default library file under the app's data directory. The chosen file must exist
            // before the engine is initialized.
            String defResFile = String.format("/data/data/%s/lib/%s", context.getPackageName(), "libbd_easr_s1_merge_normal_20151216.dat.so");
            String sFile = params.optString("kws.res-file", params.optString("res-file", defResFile));
            if (!new File(sFile).exists()) {
                throw new Exception("bad res-file:" + sFile);
            }

            int initR = easr.KWSInitial(grammar, sFile, "", 0);
            if (initR < 0) {
                throw new Exception("jni.KWSInitial(): " + initR);
            }

            // Collects every "_SCENE_ID_ n" in the grammar, deduplicated and sorted ascending by
            // the TreeSet, so ids 3, 1, 3 become the array [1, 3].
            TreeSet<Integer> scenesSet = new TreeSet<Integer>();
            Pattern p = Pattern.compile("_SCENE_ID_ +?(\\d+)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(grammar);
            while (m.find()) {
                scenesSet.add(Integer.parseInt(m.group(1)));
            }
            List<Integer> scenesList = new ArrayList<Integer>(scenesSet);
            int[] scenes = new int[scenesSet.size()];
            for (int i = 0; i < scenes.length; i++) {
                scenes[i] = scenesList.get(i).intValue();
            }
            int rest = easr.KWSReset(scenes, scenes.length);
            if (rest < 0) {
                throw new Exception("jni.KWSReset(): " + rest);
            }

            // Reached only if every step above succeeded. Any throw leaves mWorking false, so
            // later data events are ignored.
            mWorking = true;
            EventManagerMessagePool.offer(mOwner, prefOutput + ".start-called");
		}

		if ((prefInput + ".stop").equals(name)) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".stop-calling");

            JSONObject jsonCbk = new JSONObject();
            try {
                if (mWorking) {
                    // Flushes the decoder with the end flag, using any audio carried by the stop
                    // event itself.
                    continueKws(name, params, data, off, len, true);
                    if (mCachedResult.size() == 0) {
                        // When there are no hits, this exception escapes after the finally below.
                        // The string overload turns it into error "7", and stop-called is not
                        // offered.
                        throw new Exception("#7, No recognition result matched.");
                    }
                    // For example, hits with raw_text "open" and "door" give the final text "open
                    // door", while origin_result carries only the first hit.
                    StringBuilder sb = new StringBuilder();
                    // The final text joins the keyword text of every cached result.
                    for (JSONObject cached : mCachedResult) {
                        sb.append(cached.optString("raw_text").trim()).append(' ');
                    }
                    jsonCbk.put("results_recognition", new JSONArray().put(sb.toString().trim()));
                    jsonCbk.put("origin_result", mCachedResult.get(0).toString());
                    jsonCbk.put("error", 0);
                    jsonCbk.put("desc", "success");
                    jsonCbk.put("type", "finish");
                    EventManagerMessagePool.offer(mOwner, prefOutput + ".data-called", jsonCbk, null, 0, 0);

                    // data-finish
                    if (!over) {
                        EventManagerMessagePool.offer(mOwner, prefOutput + ".finish", jsonCbk, null, 0, 0);
                        over = true;
                    }
                }
            } finally {
                // Runs whether the result was produced or an exception escaped, so the engine is
                // always released on stop.
                easr.KWSFree();
                mWorking = false;
            }
			EventManagerMessagePool.offer(mOwner, prefOutput + ".stop-called");
		}


		// Begin and end events are only acknowledged and do not touch the engine.
		if ((prefInput + ".begin").equals(name)) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".begin-calling");
			EventManagerMessagePool.offer(mOwner, prefOutput + ".begin-called");
		}
		if ((prefInput + ".end").equals(name)) {
            EventManagerMessagePool.offer(mOwner, prefOutput + ".end-calling");
			EventManagerMessagePool.offer(mOwner, prefOutput + ".end-called");
		}

		// Cancel releases the engine without posting any result or terminal event.
		if ((prefInput + ".cancel").equals(name)) {
			mWorking = false;
			easr.KWSFree();
		}

		if (mWorking) {
            if ((prefInput + ".data").equals(name)) {
                // Each data chunk must be a multiple of 160 bytes. Any other length throws "bad
                // length", which is reported as error "7".
                if (len % 160 != 0) {
                    throw new Exception("bad length");
                }
                continueKws(name, params, data, off, len, false);
            }

			if (REQ_SELF_ERROR.equals(name)) {
				mWorking = false;
                if (!over) {
                    EventManagerMessagePool.offer(mOwner, prefOutput + ".error", params, data, off, len);
                    over = true;
                }
			}
		}
	}

    /**
     * Treats the value as a path only if it is shorter than 1024 characters and names an existing
     * file; otherwise it is returned unchanged as inline grammar text. File bytes pass through
     * KwsGrammar.swap before UTF-8 decoding.
     */
    private String parseGrammar(String grammarParam, JSONObject slots) throws Exception {
        String grammar = grammarParam;
        if (grammarParam.length() < 1024 && new File(grammarParam).exists()) {
            DataInputStream in = null;
            try {
                File f = new File(grammarParam);
                in = new DataInputStream(new FileInputStream(f));
                byte[] raw = new byte[(int) f.length()];
                in.readFully(raw);
                byte[] dst = KwsGrammar.swap(raw);
                grammar = new String(dst, "utf-8");

                // Every rule matching "<key>...;" is replaced by the slot's values joined with "
                // |" plus a fixed final alternative. For example, {"name":["Tom","Ann"]} rewrites
                // "<name> = x;" into "<name> = Tom |\r\n Ann |\r\n ... ;\n". Because "." does not
                // match line breaks, a rule split across lines is not replaced.
                if (slots != null) {
                    Iterator<String> it = slots.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONArray val = slots.getJSONArray(key);
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("<%s> = ", key));
                        for (int i = 0; i < val.length(); i++) {
                            String st = val.getString(i);
                            sb.append(st + " |\r\n ");
                        }
                        sb.append("占位符 ;\n");
                        grammar = grammar.replaceAll(String.format("<%s>.*?;", key), sb.toString());
                    }
                }

            } catch (Exception e) {
                // The "#5" marker makes the string overload report error code "5" for any read or
                // substitution failure.
                throw new Exception("#5, Other client side errors. bad grammar!", e);

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return grammar;
    }

    /**
     * Converts the chunk to 16-bit samples and runs the engine, which writes result text into a
     * 2048-byte buffer. A positive return means a hit: its JSON is posted as a "partial"
     * data-called event and appended to the cache that stop later joins.
     */
    public void continueKws(String name, JSONObject params, byte[] data, int off, int len, boolean end) throws Exception {
        short[] tmp = byteToShortArray(data, off, len);
        byte[] content = new byte[2048];

        // Each call appends the raw chunk to d.pcm in the app's files directory, so the file keeps
        // growing across calls.
        FileOutputStream fo = new FileOutputStream(new File(context.getFilesDir(), "d.pcm"), true);
        fo.write(data, off, len);
        fo.close();

        int decodeR = easr.KWSDecode(tmp, tmp.length, content, end);
        if (decodeR > 0) {
            // Decodes with the platform default charset, and trim drops the trailing zero bytes
            // left in the buffer.
            String strResult = new String(content).trim();
            JSONObject jsonResult = new JSONObject(strResult);
            Map<String, Object> partial = new HashMap<String, Object>();
            partial.put("results_recognition", new JSONArray().put(jsonResult.optString("raw_text").trim()));
            partial.put("origin_result", jsonResult);
            partial.put("error", 0);
            partial.put("desc", "success");
            partial.put("type", "partial");
            EventManagerMessagePool.offer(mOwner, prefOutput + ".data-called", new JSONObject(partial), null, 0, 0);
            mCachedResult.add(jsonResult);

            logger.info("KWS Result: " + new String(content).trim());
        }
	}

	/**
	 * Reinterprets bytes as 16-bit values in the device's native byte order. For example, 320
	 * bytes give 160 shorts, and an odd size drops the last byte.
	 */
	public static short[] byteToShortArray(byte[] byteArray, int off, int size) {
		if (size == 0) {
			return new short[0];
		}

		ByteBuffer dest = ByteBuffer.allocate(size);
		dest.order(ByteOrder.nativeOrder());
		dest.put(byteArray, off, size);
		// Resets the position to 0 so the short view starts at the first copied byte.
		dest.clear();

		short[] shortArray = new short[size / 2];
		dest.asShortBuffer().get(shortArray);

		return shortArray;
	}


}

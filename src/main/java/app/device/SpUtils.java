/*
 * Stores and reads app settings in one private SharedPreferences file, keeping every scalar as a
 * string and converting it back by the type of the caller's default value. The preferences object
 * is fetched once and cached in a static field, so every method shares it. Lists are written as a
 * Gson JSON array and read back element by element into a given class. String maps are written as
 * a one-element org.json array holding a single object, and read back by merging every object's
 * keys.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixrotor.client.app.AppApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpUtils {

    public static final String PREFS_NAME = "ClientLocalSP";
    /**
     * Filled on the first getPrefs call and reused afterwards, so any context passed after that is
     * not consulted.
     */
    public static SharedPreferences prefs = null;

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }




    /**
     * Every value is stored through its string form, e.g. the Integer 3 becomes "3" and Boolean
     * true becomes "true". This is why getValue parses by the default's type instead of using
     * typed getters.
     */
    public static void saveValue(Context context, String attr, Object obj) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(attr, obj + "");
        editor.commit();
        editor.apply();
    }

    public static void saveValue(String attr, Object obj) {
        saveValue(AppApplication.getInstance().getApplicationContext(), attr, obj);
    }

    /**
     * The cast holds because getValue returns a Boolean when the default is a Boolean; an absent
     * key reads as "false" and so gives false.
     */
    public static boolean getBoolean(String attr) {
        return (Boolean) getValue(attr, false);
    }

    /**
     * An absent key reads as "0" and gives 0.
     */
    public static int getInt(String attr) {
        return (Integer) getValue(attr, 0);
    }

    /**
     * 获取String
     */
    public static String getString2(String attr) {
        Context context = AppApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(attr, "");
    }



    public static boolean hasKey(String key) {
        Context context = AppApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = getPrefs(context);//取出保存的SharedPreferences
        return prefs.contains(key);
    }

    public static <T> T getValue(String attr, T defaultVlue) {
        return getValue(AppApplication.getInstance().getApplicationContext(), attr, defaultVlue);
    }

    /**
     * 获取泛型值
     */
    public static <T> T getValue(Context context, String attr, T defaultValue) {
        // An absent key is read as the default's own string, so the default goes through the same
        // parse, e.g. default 0 reads "0" and returns 0, while a stored "12" with default 0
        // returns 12.
        SharedPreferences prefs = getPrefs(context);//取出保存的SharedPreferences
        String value = prefs.getString(attr, defaultValue + "");
        Class cls = defaultValue == null ? String.class : defaultValue.getClass();

        Object t = null;
        // A null default matches no branch, so t stays null and null is returned. A default of an
        // unlisted type, such as a Short, also falls through and comes back unchanged whatever is
        // stored.
        if (defaultValue instanceof String) {
            t = cls.cast(value);
        } else if (defaultValue instanceof Boolean) {
            t = cls.cast(Boolean.parseBoolean(value));
        } else if (defaultValue instanceof Integer) {
            t = cls.cast(Integer.parseInt(value));
        } else if (defaultValue instanceof Double) {
            t = cls.cast(Double.parseDouble(value));
        } else if (defaultValue instanceof Float) {
            t = cls.cast(Float.parseFloat(value));
        } else if (defaultValue instanceof Long) {
            t = cls.cast(Long.parseLong(value));
        }
        if (t != null) {
            return (T) t;
        }
        return defaultValue;
    }


    public static final String TAG = "SpUtils";

    /**
     * 从Preference中获取List集合
     *
     * @param spName 键
     * @return 提取的List，context或键为null时返回null
     */
    public static <T> List<T> getList(Context mContext, String spName, Class<T> t) {

        // A null context or key gives null, while a missing key gives an empty list, so callers
        // must tell the two apart.
        if (mContext == null || spName == null) {
            return null;
        }

        //从SP中获取数据
        SharedPreferences preferences = getPrefs(mContext);
        List<T> objects = new ArrayList<>();
        String jsonStr = preferences.getString(spName, null);
        if (jsonStr == null) {
            return objects;
        }
        Log.d(TAG, "getList : " + jsonStr);
        // The stored text must be a JSON array, as saveList writes it; each element is then
        // deserialized separately into class t.
        JsonArray array = new JsonParser().parse(jsonStr).getAsJsonArray();
        Gson gson = new Gson();
        for (JsonElement jsonElement : array) {
            objects.add(gson.fromJson(jsonElement, t));
        }
        return objects;
    }


    /**
     * 将list数据存入SharePreference中
     *
     * @param list   需要存储的数据
     * @param spName 键
     */
    public static <T> void saveList(Context mContext, String spName, List<T> list) {
        SharedPreferences.Editor editor = getPrefs(mContext).edit();
        Gson gson = new Gson();
        // The whole list is replaced under the key as one JSON string, so an empty list is stored
        // as "[]".
        String jsonStr = gson.toJson(list);
        editor.putString(spName, jsonStr);
        Log.d(TAG, "setList : " + jsonStr);
        editor.commit();
        editor.apply();
    }



    /**
     * 讲Map数据存储在SharePreference中
     */
    public static void saveMap(Context context, String fileName, Map<String, String> saveMaps) {
        JSONArray jsonArray = new JSONArray();
        Iterator<Map.Entry<String, String>> it = saveMaps.entrySet().iterator();
        // All entries go into one object inside a one-element array, e.g. {a=1, b=2} is stored as
        // [{"a":"1","b":"2"}].
        JSONObject jsonObject = new JSONObject();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                // An entry that org.json rejects is dropped and the remaining entries are still
                // saved.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }

        }
        jsonArray.put(jsonObject);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(fileName, jsonArray.toString());
        editor.commit();
    }

    /**
     * 获取保存在SharePreference的Map数据
     */
    public static Map<String, String> getMap(Context context, String fileName) {
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences sharedPreferences = getPrefs(context);
        // A missing key gives "", which does not parse as a JSON array, so the catch below returns
        // an empty map.
        String result = sharedPreferences.getString(fileName, "");
        try {
            JSONArray jsonArray = new JSONArray(result);
            // Keys from every object in the array are merged, and a later object overwrites an
            // earlier one on a duplicate key. A parse error partway through keeps what was
            // collected so far.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray names = jsonObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String key = names.getString(j);
                        // getString turns non-string values into their text form.
                        String value = jsonObject.getString(key);
                        map.put(key, value);
                    }
                }

            }
        } catch (JSONException e) {
        }
        return map;

    }

}

/*
 * Copies a JSONObject key by key into a React Native WritableMap, recursing into nested objects.
 */
package com.dratatix.audiodevice.audioutils;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

  /**
   * Converts a JSONObject into a WritableMap that gets passed to React Native
   * @param jsonObject the data to be converted
   * @return writable map which is expected my react native
   * @throws JSONException
   */
  public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
    WritableMap map = new WritableNativeMap();

    Iterator<String> iterator = jsonObject.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      // Boolean, Integer, Double and String keep their types; anything else, such as a Long, a
      // JSONArray or JSONObject.NULL, is stored as its toString() text, so the Long 5000000000
      // becomes "5000000000".
      Object value = jsonObject.get(key);
      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToMap((JSONObject) value));
      } else if (value instanceof  Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof  Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof String)  {
        map.putString(key, (String) value);
      } else {
        map.putString(key, value.toString());
      }
    }
    return map;
  }
}

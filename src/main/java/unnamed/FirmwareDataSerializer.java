/*
 * A thin wrapper over one Gson instance; deserialize and fromJson do the same thing.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON form of the objects the app stores in preferences and intents (firmware data, roster info, token).
 */
public class FirmwareDataSerializer {

	private final Gson gson = new Gson();

	public String serialize(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Returns Object, so callers cast the result to the class named by type.
	 */
	public Object deserialize(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public Object fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}

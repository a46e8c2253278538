package kingdom.strategy.war.utils;

import android.util.Log;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.myjson.annotations.SerializedName;

import java.lang.reflect.Field;

// Parses the server's JSON answers into their DTOs; a field marked with SerializedName is read
// from the JSON field that it names.
public class JsonUtil {
    private static final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            return serializedName != null ? serializedName.value() : field.getName();
        }
    }).create();

    public static <T> T getObject(Class<T> dtoClass, String json) {
        try {
            return gson.fromJson(json, dtoClass);
        } catch (Exception e) {
            Log.e("JsonUtil", "" + e.getMessage(), e);
            return null;
        }
    }
}

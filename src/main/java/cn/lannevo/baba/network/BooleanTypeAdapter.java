package cn.lannevo.baba.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松读取布尔值：true/"true" 以及非 0 的数字为 true，null、空串和其他内容为 false。
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    public BooleanTypeAdapter() {
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
            String text = in.nextString().trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            try {
                return Double.parseDouble(text) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        in.skipValue();
        return false;
    }
}

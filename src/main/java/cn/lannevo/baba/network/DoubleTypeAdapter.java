package cn.lannevo.baba.network;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松读取小数：null、空串或非数字都读作 0。
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {

    public DoubleTypeAdapter() {
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
            String text = in.nextString().trim();
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return 0d;
            }
        }
        in.skipValue();
        return 0d;
    }
}

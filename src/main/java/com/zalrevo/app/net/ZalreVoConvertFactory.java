/*
 * Converts Retrofit request and response bodies with one Gson instance. Requests are serialized to
 * UTF-8 JSON. Responses are first read with org.json to check the status: a non-200 reply becomes
 * a Result carrying only status, result text and an error string, while a 200 reply is parsed in
 * full by Gson. The default Gson reads strings leniently through STRING.
 */
package com.zalrevo.app.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalrevo.app.net.gson.NonNullFieldFactory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * OkMeet解析类, 主要处理 nonnull属性和 string属性
 */

public class ZalreVoConvertFactory extends Converter.Factory {
    /**
     * Never returns null when reading: JSON null, objects and arrays become empty strings, numbers
     * come back as their text, and any read error also yields an empty string.
     */
    public static final TypeAdapter<String> STRING = new TypeAdapter<String>() {
        @Override
        public String read(JsonReader reader) {
            try {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return "";
                }
                if (reader.peek() == JsonToken.BEGIN_OBJECT || reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.skipValue();
                    return "";
                }
                return reader.nextString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        }

        @Override
        public void write(JsonWriter writer, String value) {
            try {
                // Null is written as JSON null; write errors are printed and dropped.
                if (value == null) {
                    writer.nullValue();
                    return;
                }
                writer.value(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    public static ZalreVoConvertFactory create() {
        // Default setup: STRING for every String value plus NonNullFieldFactory.
        return create(new GsonBuilder()
                .registerTypeAdapter(String.class, STRING)
                .registerTypeAdapterFactory(new NonNullFieldFactory())
                .create());
    }

    public static ZalreVoConvertFactory create(Gson gson) {
        return new ZalreVoConvertFactory(gson);
    }

    private final Gson gson;

    private ZalreVoConvertFactory(Gson gson) {
        // Rejects null at construction, so conversion never meets a missing Gson.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Uses whatever adapter Gson holds for the declared parameter type, so registered adapters
        // apply to request bodies too.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // The raw adapter is handed to a converter that returns Result, so the declared response
        // type is expected to be a Result.
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new NsaResponseBodyConverter<>(gson, adapter);
    }


    private static final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // Writes through a UTF-8 stream into an in-memory buffer; closing the JsonWriter
            // flushes it before the bytes are taken.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    private static final class NsaResponseBodyConverter<T> implements Converter<ResponseBody, Result<T>> {
        private final Gson gson;
        private final TypeAdapter<Result<T>> adapter;

        NsaResponseBodyConverter(Gson gson, TypeAdapter<Result<T>> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public Result<T> convert(ResponseBody value) throws IOException {

            // Reads the entire body as text, since it may be parsed twice: once by org.json and,
            // on status 200, again by Gson.
            String json = value.string();

            try {
                JSONObject jsonObject = new JSONObject(json);
                // Both keys are required; a missing result or status throws JSONException, which
                // becomes IOException.
                String resultString = jsonObject.getString("result");
                int status = jsonObject.getInt("status");
                // 注意:仅处理失败结果
                if (status != 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Falls back to UNKNOWN_ERROR when data is absent or not an object, or error
                    // is missing; for example, {"status":500,"result":"x"} gives Result(500, "x",
                    // "UNKNOWN_ERROR").
                    String error = data != null ? data.optString("error", "UNKNOWN_ERROR") : "UNKNOWN_ERROR";
                    return new Result<T>(status, resultString, error);
                }

                return adapter.fromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new IOException(e);
            } finally {
                // The body is closed on every path, including parse failures.
                value.close();
            }

        }
    }
}

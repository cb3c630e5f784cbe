/*
 * Gson type adapter that always consumes exactly one whole value from the stream, whatever its
 * shape, and turns it into a Boolean. Writing always throws UnsupportedOperationException.
 */
package ru.pelraro.telepush;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// Reads a JSON array as a flag: true when it has elements, false otherwise.
public final class BooleanTypeAdapter extends TypeAdapter {

  @Override
  public Object read(JsonReader in) throws IOException {
    if (!in.hasNext()) {
      return false;
    } else if (in.peek() != JsonToken.BEGIN_ARRAY) {
      // Skipping the non-array value keeps the reader aligned for the fields that follow, so a
      // string, number or null here yields false.
      in.skipValue();
      return false;
    }
    in.beginArray();
    if (in.peek() == JsonToken.END_ARRAY) {
      in.endArray();
      return false;
    }
    // Elements are skipped one by one, nested arrays and objects included, so any non-empty array
    // such as [0] or [false] yields true.
    while (in.peek() != JsonToken.END_ARRAY) {
      in.skipValue();
    }
    in.endArray();
    return true;
  }

  @Override
  public void write(JsonWriter out, Object value) {
    throw new UnsupportedOperationException("adapter is read-only");
  }
}

/*
 * Turns JSON response bodies into response and event objects using one Gson instance set up in the
 * instance initializer. Each public parse method reads the whole body into a tree, lifts a wrapper
 * member (data under response, or results) into its parent with flattenField, binds the tree to
 * the class given by the request's type argument, attaches the request through Request.setHandler
 * and closes the reader. Event values go through a custom deserializer that picks the class from
 * the type member, and types carrying @Extract get an adapter that lifts the listed nested objects
 * before normal binding.
 */
package ru.pelraro.jproto.wim.parser;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.jproto.dispatch.Request;
import ru.pelraro.jproto.dispatch.RequestType;
import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.http.ReflectiveSerializer;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.response.events.Event;
import ru.pelraro.jproto.wim.dto.response.events.EventType;
import ru.pelraro.jproto.wim.dto.response.events.UnknownEvent;
import ru.pelraro.jproto.wim.dto.response.events.WebRtcEvent;

public class ResponseParser {
    private JsonParser parser = new JsonParser();
    private Gson gson;
    {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // JSON names come from @SerializedName first, then a non-empty @FormField value, and
        // otherwise the Java field name.
        gsonBuilder.setFieldNamingStrategy(new FieldNamingStrategy() {
            @Override
            public String translateName(Field f) {
                SerializedName annotation = f.getAnnotation(SerializedName.class);
                if (annotation != null) {
                    return annotation.value();
                }
                FormField formField = f.getAnnotation(FormField.class);
                if (formField != null && formField.value().length() > 0) {
                    return formField.value();
                }
                return f.getName();
            }
        });

        // registerTypeAdapter returns the same builder, so eventBuilder and gsonBuilder are one
        // object that already carries the naming strategy.
        GsonBuilder eventBuilder = gsonBuilder.registerTypeAdapter(Event.class, new JsonDeserializer<Event>() {
            @Override
            public Event deserialize(JsonElement json,
                                  Type typeOfT, JsonDeserializationContext context) {
                return parseEvent(json, context);
            }

            // Picks the event class from the type member: a name EventType.valueOf rejects, or a
            // class newInstance cannot create, yields an UnknownEvent with that name, while a
            // missing type member throws NullPointerException before the try.
            private Event parseEvent(JsonElement json,
                                   JsonDeserializationContext context) {
                JsonObject response = json.getAsJsonObject();
                String typeName = response.get("type").getAsString();
                try {
                    EventType type = EventType.valueOf(typeName);
                    String webRtcJson = "";
                    // Built before flattenField below changes json in place, so eventJson keeps
                    // the original nested eventData; e.g. {"type":"webrtcMsg",…} becomes
                    // {"response":{"statusCode":200,…,"data":{…,"events":[{"type":"webrtcMsg",…}]}}}.
                    if (type == EventType.webrtcMsg) {
                        webRtcJson = String
                                .format("{\"response\":{\"statusCode\":200,\"statusText\":\"OK\",\"requestId\":\"0\","
                                        + "\"data\":{\"ts\":0,\"fetchBaseURL\":\"\",\"timeToNextFetch\":500,\"events\":[%s]}}}",
                                        json.toString());
                    }
                    Event event;
                    JsonElement eventDataJson = response.get("eventData");
                    // An eventData array makes this a container: each element is parsed by this
                    // same method into a child event, and the parent is created empty through its
                    // no-argument constructor.
                    if (eventDataJson instanceof JsonArray) {
                        List<Event> eventData = new ArrayList<Event>();
                        JsonArray eventDataArray = (JsonArray) eventDataJson;
                        for (JsonElement element : eventDataArray.getAsJsonArray()) {
                            JsonObject parsedEvent = element.getAsJsonObject();
                            String eventTypeName = parsedEvent.get("type").getAsString();
                            // Because this lookup throws inside the parent's try, an unrecognized
                            // child type turns the whole parent into an UnknownEvent rather than
                            // adding an UnknownEvent child.
                            EventType eventType = EventType.valueOf(eventTypeName);
                            eventData.add(parseEvent(element, context));
                        }
                        event = (Event) type.clazz.newInstance();
                        event.setChildEvents(eventData);
                    } else {
                    	// Otherwise eventData's members are lifted beside type and the object is
                    	// bound through context, so the naming strategy and the @Extract adapter
                    	// apply; a non-object eventData is removed and lost.
                    	flattenField(json, "eventData");
                        event = context.deserialize(json, type.clazz);
                    }

                    // Set after binding, so it always reflects the type member even if the JSON
                    // also held an eventType key.
                    event.eventType = type;
                    if (type == EventType.webrtcMsg) {
                        ((WebRtcEvent) event).eventJson = webRtcJson;
                    }
                    return event;
                } catch (IllegalArgumentException e2) {
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {}

                return new UnknownEvent(typeName);
            }
        });
        eventBuilder.registerTypeAdapterFactory(new TypeAdapterFactory() {
            JsonParser jsonParser = new JsonParser();

            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                // Only types carrying @Extract themselves match; the annotation is not @Inherited,
                // so subclasses of an annotated class get Gson's normal adapter.
                Extract extractAnnotation = type.getRawType().getAnnotation(Extract.class);
                if (extractAnnotation == null) {
                    return null;
                }
                // The delegate is the adapter Gson would use without this factory, which keeps
                // read from recursing back into it.
                final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) {
                        // Skip
                    }

                    @Override
                    public T read(JsonReader reader)  {
                        // Paths are applied in order to the same top-level object. Example: "a->b"
                        // on {"a":{"b":{"c":1}}} gives {"b":{"c":1}} after a, then {"c":1} after
                        // b. A JSON null or non-object value throws IllegalStateException in
                        // flattenField.
                        JsonElement tree = JsonParser.parseReader(reader);
                        String[] paths = extractAnnotation.value();
                        for (String path : paths) {
                            String[] elements = path.split("->");
                            for (String field : elements) {
                                flattenField(tree, field);
                            }
                        }
                        return delegate.fromJsonTree(tree);
                    }
                };
            }
        });
        eventBuilder.setLenient();
        gson = eventBuilder.create();
    }

    /**
     * Removes fieldName and, when its value was an object, copies that object's members into the
     * parent, replacing same-named ones: {"a":1,"d":{"a":2,"b":3}} with "d" becomes {"a":2,"b":3}.
     * Arrays or primitives under fieldName are dropped; a non-object json throws
     * IllegalStateException.
     */
    private static void flattenField(JsonElement json, String fieldName) {
        JsonObject data = json.getAsJsonObject();
        JsonElement value = data.remove(fieldName);
        if (value != null && value instanceof JsonObject) {
            JsonObject object = (JsonObject) value;
            // Set all members directly into data
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                data.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Expects a body like {"response":{"statusCode":…,"data":{…}}}; once data is lifted,
     * statusCode and the data members bind at one level. A body without response throws from
     * flattenField, and the reader is closed even when parsing fails.
     */
    public final <A extends WimResponse> A parse(Reader reader, RequestType<A> requestType) {
        try {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonElement responseJson = json.get("response");
            flattenField(responseJson, "data");
            @SuppressWarnings("unchecked") Class<A> wimResponseClass = (Class<A>) ReflectiveSerializer.getTypeArgument(requestType);
            A response = gson.fromJson(responseJson, wimResponseClass);
            Request.setHandler(response, requestType);
            return response;
        } finally {
            UrlEncoder.closeQuietly(reader);
        }
    }
    
    /**
     * Same flow for Robusto bodies, with the target class taken from the type argument of
     * req.params.
     */
    public final <A extends RobustoResponse> A parse(Reader reader, RobustoRequest<A> req) {
        try {
            A result = parseRobustoClass(reader, (Class<A>) ReflectiveSerializer.getTypeArgument(req.params));
            Request.setHandler(result, req);
            return result;
        } finally {
            UrlEncoder.closeQuietly(reader);
        }
    }
    
    /**
     * Like the method above, but the target class comes from requestType's type argument.
     */
    public final <A extends RobustoResponse> A parseRobusto(Reader reader, RequestType<A> requestType) {
        try {
            A result = parseRobustoClass(reader, (Class<A>) ReflectiveSerializer.getTypeArgument(requestType));
            Request.setHandler(result, requestType);
            return result;
        } finally {
            UrlEncoder.closeQuietly(reader);
        }
    }

    /**
     * Robusto bodies have no response wrapper: the top-level object itself is bound after its
     * results object is lifted into it.
     */
    private <A extends RobustoResponse> A parseRobustoClass(Reader reader,  Class<A> clazz) {
        try {
            JsonObject rJson = JsonParser.parseReader(reader).getAsJsonObject();
            flattenField(rJson, "results");
            A response = gson.fromJson(rJson, clazz);
            return response;
        } finally {
            UrlEncoder.closeQuietly(reader);
        }
    }
}

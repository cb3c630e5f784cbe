/*
 * Supplies one lazily built Gson for badge responses, with a deserializer that chooses the
 * concrete Rule class from each rule object's "type" string. The type names "geo", "union" and
 * "intersect" map to their rule classes. BadgeLoader.parseBadges uses this Gson for both fresh and
 * cached JSON.
 */
package ru.pelraro.woof.editor.badges;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.woof.editor.badges.rules.GeoRule;
import ru.pelraro.woof.editor.badges.rules.IntersectRule;
import ru.pelraro.woof.editor.badges.rules.Rule;
import ru.pelraro.woof.editor.badges.rules.UnionRule;
import ru.pelraro.woof.editor.badges.rules.UnknownRule;

final class GsonProvider
{
  /**
   * Keys are matched as exact strings, so a type name that differs only in case falls to
   * UnknownRule.
   */
  private static final Map<String, Class<? extends Rule>> ruleTypes = new HashMap<>();
  private static Gson gson;

  static
  {
    ruleTypes.put("geo", GeoRule.class);
    ruleTypes.put("union", UnionRule.class);
    ruleTypes.put("intersect", IntersectRule.class);
  }

  static Gson getGson()
  {
    // The Gson is built on the first call and reused afterwards.
    if (gson == null)
    {
      GsonBuilder localGsonBuilder = new GsonBuilder();
      RuleDeserializer localRuleDeserializer = new RuleDeserializer();
      gson = localGsonBuilder.registerTypeAdapter(Rule.class, localRuleDeserializer).create();
    }
    return gson;
  }

  // picks the Rule subclass from the "type" field; unknown types map to UnknownRule
  private static final class RuleDeserializer
    implements JsonDeserializer
  {
    private RuleDeserializer() {}

    @Override
    public final Object deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramContext)
    {
      Rule localRule = null;
      JsonObject localJsonObject = paramJsonElement.getAsJsonObject();
      JsonElement localTypeElement = localJsonObject.get("type");
      // Without a "type" field the rule is null, which BadgeLoader.filterBadges treats as having
      // no rule, so the badge is kept.
      if (localTypeElement != null)
      {
        Class localClass = (Class)ruleTypes.get(localTypeElement.getAsString());
        // The same JSON object is passed back to the context with the chosen class, so Gson's
        // normal field mapping fills that class, and the "type" key stays in the object.
        localRule = localClass != null ? (Rule)paramContext.deserialize(localJsonObject, localClass) : (Rule)paramContext.deserialize(localJsonObject, UnknownRule.class);
      }
      return localRule;
    }
  }
}

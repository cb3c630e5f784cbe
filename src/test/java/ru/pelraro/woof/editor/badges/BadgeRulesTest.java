package ru.pelraro.woof.editor.badges;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ru.pelraro.woof.editor.badges.rules.Rule;
import ru.pelraro.woof.editor.badges.rules.RuleContext;

/** Geo badges are filtered by the rules the badge list carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgeRulesTest {
  private static RuleContext at(Double lat, Double lon) {
    RuleContext.RuleContextBuilder b = new RuleContext.RuleContextBuilder();
    if (lat != null) {
      Location l = new Location("test");
      l.setLatitude(lat);
      l.setLongitude(lon);
      b.location = l;
    }
    return new RuleContext(b, (byte) 0);
  }

  private static Rule rule(String json) {
    return GsonProvider.getGson().fromJson(json, Rule.class);
  }

  @Test public void geoRuleMatchesInsideItsRadiusOnly() {
    Rule moscow = rule("{\"type\":\"geo\",\"lat\":55.75,\"long\":37.62,\"r\":10}");
    assertTrue(moscow.matches(at(55.76, 37.60)));
    assertFalse(moscow.matches(at(59.93, 30.33)));
    assertFalse(moscow.matches(at(null, null)));
  }

  @Test public void unionAndIntersectCombineTheirChildren() {
    String a = "{\"type\":\"geo\",\"lat\":55.75,\"long\":37.62,\"r\":10}";
    String b = "{\"type\":\"geo\",\"lat\":59.93,\"long\":30.33,\"r\":10}";
    assertTrue(rule("{\"type\":\"union\",\"rules\":[" + a + "," + b + "]}").matches(at(59.93, 30.33)));
    assertFalse(rule("{\"type\":\"intersect\",\"rules\":[" + a + "," + b + "]}").matches(at(59.93, 30.33)));
  }
}

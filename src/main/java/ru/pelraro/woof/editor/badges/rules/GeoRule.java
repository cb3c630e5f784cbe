/*
 * Matches when the context location lies within a radius of a point, with the point and radius
 * read from the JSON keys lat, long and r.
 */
package ru.pelraro.woof.editor.badges.rules;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class GeoRule
    extends Rule
{
  @SerializedName("lat")
  private Float latitude;
  @SerializedName("long")
  private Float longitude;
  @SerializedName("r")
  private float radius;

  @Override
  public final boolean matches(RuleContext context)
  {
    // Location.distanceBetween writes the distance in metres into results[0].
    float[] results = new float[1];
    Location location = context.location;
    boolean matched;
    if (location == null) {
      // without a known location only rules without coordinates match
      matched = (latitude == null) || (longitude == null);
    } else if ((latitude != null) && (longitude != null)) {
      // For example, a radius of 0.5 with an accuracy of 20 matches any distance up to 520 metres.
      Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude.floatValue(), longitude.floatValue(), results);
      // radius is in kilometres; the location's accuracy widens the match
      matched = results[0] <= radius * 1000.0F + location.getAccuracy();
    } else {
      // A known location cannot match a rule that lacks one of its coordinates.
      matched = false;
    }
    return matched;
  }
}

/*
 * Immutable set of inputs that rules are tested against, holding a location taken from a mutable
 * builder.
 */
package ru.pelraro.woof.editor.badges.rules;

import android.location.Location;

public final class RuleContext
{
  final Location location;

  /**
   * The byte argument is ignored; it only opens access to the private constructor.
   */
  public RuleContext(RuleContextBuilder builder, byte unused)
  {
    this(builder);
  }
  
  private RuleContext(RuleContextBuilder builder)
  {
    // Reassigning builder.location later does not change this context; location may be null.
    this.location = builder.location;
  }
  
  public static final class RuleContextBuilder
  {
    public Location location;
  }
}

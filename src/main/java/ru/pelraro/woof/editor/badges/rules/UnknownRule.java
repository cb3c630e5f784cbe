/*
 * Ignores the context and returns the value read from default_match.
 */
package ru.pelraro.woof.editor.badges.rules;

public class UnknownRule
  extends Rule
{
  @Override
  public final boolean matches(RuleContext context)
  {
    return this.defaultMatch;
  }
}

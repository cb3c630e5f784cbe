/*
 * Matches only when every child rule matches, stopping at the first child that fails; an empty
 * rules array matches.
 */
package ru.pelraro.woof.editor.badges.rules;

public class IntersectRule
  extends CompoundRule
{
  @Override
  public final boolean matches(RuleContext context)
  {
    boolean matched = false;
    Rule[] rules = this.rules;
    for (Rule rule : rules) {
     if (!rule.matches(context)) {
       return matched;
     }
    }
    matched = true;
    return matched;
  }
}

/*
 * Matches when any child rule matches, stopping at the first match; an empty rules array never
 * matches.
 */
package ru.pelraro.woof.editor.badges.rules;

public class UnionRule
  extends CompoundRule
{
  @Override
  public final boolean matches(RuleContext context)
  {
    boolean matched = false;
    Rule[] rules = this.rules;
    for (Rule rule : rules) {
     if (rule.matches(context)) {
       matched = true;
       break;
     }
    }
    return matched;
  }
}

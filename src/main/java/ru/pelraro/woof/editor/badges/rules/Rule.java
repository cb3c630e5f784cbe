/*
 * Base for rules that test a RuleContext, with fields mapped to JSON keys through Gson's
 * SerializedName.
 */
package ru.pelraro.woof.editor.badges.rules;

import com.google.gson.annotations.SerializedName;

import ru.pelraro.woof.util.Gsonable;

public abstract class Rule
  implements Gsonable
{
  /**
   * Read directly by UnknownRule as its answer.
   */
  @SerializedName("default_match")
  protected boolean defaultMatch;
  
  public abstract boolean matches(RuleContext context);
}

/*
 * Base for rules whose result combines the results of child rules held in an array.
 */
package ru.pelraro.woof.editor.badges.rules;

public abstract class CompoundRule extends Rule
{
  protected Rule[] rules;
}

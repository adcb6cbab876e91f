/*
 * Accepts exactly the objects that the given set contains, as judged by its contains method.
 */
package app.overlay;

import java.util.Set;

import app.config.ElementFilter;

class SetFilter implements ElementFilter
{
 private final Set elements;
 private final Owner owner;

 SetFilter(Owner owner, Set elements)
 {
  this.owner = owner;
  this.elements = elements;
 }

 public boolean accepts(Object object)
 {
  return elements.contains(object);
 }
}

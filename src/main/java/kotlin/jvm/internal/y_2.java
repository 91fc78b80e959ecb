package kotlin.jvm.internal;

import kotlin.reflect.KMutableProperty;

/**
 * Adds no behaviour of its own; the constructor hands all five arguments unchanged to PropertyReference.
 */
public abstract class y_2
  extends PropertyReference
  implements KMutableProperty
{
  public y_2(Object receiver, Class owner, String name, String signature, int flags)
  {
    super(receiver, owner, name, signature, flags);
  }
}

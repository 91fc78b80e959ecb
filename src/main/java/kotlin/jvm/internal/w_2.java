/*
 * Mutable zero-argument property reference built on y_2 and PropertyReference. computeReflected
 * returns whatever K_2.e gives for this object, and the delegate, getter and setter accessors
 * forward to that reflected object cast to KMutableProperty0. invoke returns get(), and the _2
 * accessors return the typed getGetter and getSetter results.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KCallable;
import kotlin.reflect.KMutableProperty;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KProperty;
import kotlin.reflect.KProperty0;

public abstract class w_2
  extends y_2
  implements KMutableProperty0
{
  public w_2(Object receiver, Class owner, String name, String signature, int flags)
  {
    super(receiver, owner, name, signature, flags);
  }
  
  protected KCallable computeReflected()
  {
    return K_2.e(this);
  }
  
  public Object getDelegate()
  {
    return ((KMutableProperty0)getReflected()).getDelegate();
  }
  
  public KProperty0.Getter getGetter()
  {
    return ((KMutableProperty0)getReflected()).getGetter();
  }
  
  public KProperty.Getter getGetter_2()
  {
    return getGetter();
  }
  
  public KMutableProperty0.Setter getSetter()
  {
    return ((KMutableProperty0)getReflected()).getSetter();
  }
  
  public KMutableProperty.Setter getSetter_2()
  {
    return getSetter();
  }
  
  public Object invoke()
  {
    return get();
  }
}

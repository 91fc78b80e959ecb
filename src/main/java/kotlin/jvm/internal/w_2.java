package kotlin.jvm.internal;

public abstract class w_2
  extends y_2
  implements Z0.h_2
{
  public w_2(Object paramObject, Class paramClass, String paramString1, String paramString2, int paramInt)
  {
    super(paramObject, paramClass, paramString1, paramString2, paramInt);
  }
  
  protected Z0.b_2 computeReflected()
  {
    return K_2.e(this);
  }
  
  /**
   * Each accessor calls getReflected() first and forwards to the object it returns.
   */
  public Object getDelegate()
  {
    return ((Z0.h_2)getReflected()).getDelegate();
  }
  
  public Z0.j_2.a_2 getGetter()
  {
    return ((Z0.h_2)getReflected()).getGetter();
  }
  
  public Z0.i_2.a_2 getGetter_2()
  {
    return getGetter();
  }
  
  public Z0.h_2.a_2 getSetter()
  {
    return ((Z0.h_2)getReflected()).getSetter();
  }
  
  public Z0.g_2 getSetter_2()
  {
    return getSetter();
  }
  
  /**
   * Calling with no arguments returns the same value as get().
   */
  public Object invoke()
  {
    return get();
  }
}

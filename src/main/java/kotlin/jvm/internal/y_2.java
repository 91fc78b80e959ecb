package kotlin.jvm.internal;

/**
 * Adds no behaviour of its own; the constructor hands all five arguments unchanged to E_2.
 */
public abstract class y_2
  extends E_2
  implements Z0.i_2
{
  public y_2(Object paramObject, Class paramClass, String paramString1, String paramString2, int paramInt)
  {
    super(paramObject, paramClass, paramString1, paramString2, paramInt);
  }
}

/*
 * Kotlin function reference to MemberLoader.loadFunction, callable as a two-argument function
 * whose first argument is the receiver and second the function proto; name, JVM signature and
 * owner class describe that member for reflection.
 */
package max;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function2;
public final class LoadFunctionReference extends WrappedFunction implements Function2 {
  public static final LoadFunctionReference instance = new LoadFunctionReference();
  
  public LoadFunctionReference() {
    super(2);
  }
  
  @Override
  public Object invoke(Object o, Object o2) {
    // Arguments of any other type fail here with ClassCastException.
    MemberLoader p1 = (MemberLoader) o;
    FunctionProto p2 = (FunctionProto) o2;
    
    return p1.loadFunction(p2);
  }
  
  @Override
  public final String getSignature() {
    return "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;";
  }
  
  @Override
  public final String getName() {
    return "loadFunction";
  }
  
  @Override
  public final KotlinClass getOwner() {
    return Reflection.getOrCreateKotlinClass(MemberLoader.class);
  }
}

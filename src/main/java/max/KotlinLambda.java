package max;

import java.io.Serializable;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;

/**
 * Base class for compiled Kotlin lambdas; keeps the number of arguments the lambda takes.
 */
public abstract class KotlinLambda<R> implements FunctionBase<R>, Serializable {
  
  public KotlinLambda(int arity) {
    this.arity = arity;
  }
  
  
  @Override
  public int getArity() {
    return this.arity;
  }
  @Override
  public String toString() {
    String renderLambdaToString = Reflection.renderLambdaToString(this);
    return renderLambdaToString;
  }
  public final int arity;


}

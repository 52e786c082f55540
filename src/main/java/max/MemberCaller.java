package max;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.List;

/**
     * Calls a reflected member with given parameter and return types.
     */
public interface MemberCaller<M extends Member> {
    /**
            * Returns the return type of this callable.
     */
  Type getReturnType();

    /**
            * Returns the list of parameter types of this callable.
     */
  List<Type> getParameterTypes();

    /**
            * Returns the member that is called by this callable.
     */
  M getMember();

    /**
            * Invokes this callable with the given array of arguments.
     */
  Object invoke(Object[] args) throws IllegalAccessException, InstantiationException,
          InvocationTargetException;
}

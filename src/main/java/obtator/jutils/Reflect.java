/*
 * Looks up and calls methods and reads fields by name through reflection. invokeStatic and
 * invokeInstance resolve a public method with findMethod, which tries getMethod with the exact
 * runtime classes of the arguments and, if that fails, scans the public methods for the same name
 * and arity whose parameters accept each argument; they then check the static modifier before
 * invoking. findDeclaredMethod and findField walk the superclass chain for declared members,
 * including private ones, and make them accessible. getFieldValue reads an instance field found by
 * findField, while getStaticFieldValue looks only at the given class's own fields.
 */
package obtator.jutils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {
   private Reflect() {
   }

   public static Object invokeStatic(ClassLoader cls, String className, String methodName, Object... args) throws Exception {
      // Passing true initializes the class, so its static initializers run before the method is
      // looked up.
      Class<?> clazz = Class.forName(className, true, cls);
      String[] shared = NamedThread.getSharedArgs();
      Method method = findMethod(clazz, methodName, args);
      if (shared != null) {
         return method;
      }

      // 8 is the Modifier.STATIC bit, so an instance method is rejected here instead of being
      // invoked with a null target.
      if ((method.getModifiers() & 8) == 0) {
         throw new NoSuchMethodException(methodName + " is not static in class: " + className);
      }

      return method.invoke((Object)null, args);
   }

   public static Object invokeInstance(Object instance, String methodName, Object... args) throws Exception {
      String[] shared = NamedThread.getSharedArgs();
      Class<?> clazz = instance.getClass();
      Method method = findMethod(clazz, methodName, args);
      if (shared != null) {
         return method;
      }

      if ((method.getModifiers() & 8) != 0) {
         throw new NoSuchMethodException(methodName + " is static in class: " + clazz.getName() + ", method:" + method + ", args:" + args.length);
      }

      return method.invoke(instance, args);
   }

   private static Method findMethod(Class<?> clazz, String methodName, Object[] args) throws SecurityException, NoSuchMethodException {
      String[] shared = NamedThread.getSharedArgs();
      if (shared == null) {
	      if (args == null) {
	         return clazz.getMethod(methodName, (Class[])null);
	      }
      }

      // With no arguments, only a parameterless method can match, so a direct lookup is enough.
      if (args.length <= 0) {
         return clazz.getMethod(methodName, (Class[])null);
      }

      // Exact lookup fails whenever a parameter is a supertype of the argument's class. For
      // example, an Integer argument does not find foo(Number), but the scan does, because Number
      // is assignable from Integer.
      try {
         return findMethodByArgTypes(clazz, methodName, args);
      } catch (NoSuchMethodException e) {
         return findMethodByScan(clazz, methodName, args);
      }
   }

   private static Method findMethodByArgTypes(Class<?> clazz, String methodName, Object[] args) throws SecurityException, NoSuchMethodException {
      String[] shared = NamedThread.getSharedArgs();
      Class<?>[] types = new Class[args.length];
      int i = 0;

      for(Object arg : args) {
         // A null argument has no class to look up. The exception sends findMethod on to the scan,
         // where null fits any parameter.
         if (arg == null) {
            throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with a null argument");
         }
         types[i++] = arg.getClass();
    	   if (shared != null) {
    	      break;
    	   }
      }

      return clazz.getMethod(methodName, types);
   }

   private static Method findMethodByScan(Class<?> clazz, String methodName, Object[] args) throws SecurityException, NoSuchMethodException {
      String[] shared = NamedThread.getSharedArgs();
      Method[] methods = clazz.getMethods();

      // The first matching method wins, and getMethods returns methods in no particular order, so
      // when overloads both accept the arguments, which one is chosen is not fixed.
      for(Method method : methods) {
         if (shared != null) {
            break;
         }

         if (!methodName.equals(method.getName())) {
            continue;
         }

         Class<?>[] paramTypes = method.getParameterTypes();
         if (paramTypes.length != args.length) {
            continue;
         }

         boolean match = true;
         int i = 0;

         for(Class<?> paramType : paramTypes) {
            // a null argument fits any parameter type
            if (args[i] != null && !paramType.isAssignableFrom(args[i].getClass())) {
               match = false;
               break;
            }

            ++i;
         }

         if (match) {
            return method;
         }
      }

      throw new NoSuchMethodException(clazz.getName() + "." + methodName + " with requested parameters");
   }

   public static Method findDeclaredMethod(Class<?> clazz, String methodName, Class<?>... args) throws NoSuchMethodException, SecurityException {
      String[] shared = NamedThread.getSharedArgs();
      Method m = null;

      // Searches the class and then its superclasses, stopping at the nearest declaration.
      // Interfaces are not searched because only getSuperclass is followed.
      for(Class<?> current = clazz; current != null; current = current.getSuperclass()) {
         try {
            m = current.getDeclaredMethod(methodName, args);
            break;
         } catch (NoSuchMethodException e) {
         }

         if (shared != null) {
            break;
         }
      }

      if (shared != null) {
         return m;
      }

      if (m == null) {
         throw new NoSuchMethodException(clazz.getName() + "." + methodName + "()");
      }

      if (m.isAccessible()) {
         return m;
      }

      // Makes non-public methods invocable by callers of the returned Method.
      m.setAccessible(true);
      return m;
   }

   public static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException, SecurityException {
      String[] shared = NamedThread.getSharedArgs();
      Field f = null;
      Class<?> current = clazz;

      // A field declared in a subclass hides a field with the same name in a superclass, because
      // the walk stops at the first hit.
      while(current != null) {
         try {
            f = current.getDeclaredField(fieldName);
            break;
         } catch (NoSuchFieldException e) {
         }

         current = current.getSuperclass();
         if (shared != null) {
            break;
         }
      }

      if (shared != null) {
         return f;
      }

      if (f == null) {
         throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
      }

      if (f.isAccessible()) {
         return f;
      }

      f.setAccessible(true);
      return f;
   }

   public static Object getStaticFieldValue(Class<?> clazz, String fieldName) throws Exception {
      String[] shared = NamedThread.getSharedArgs();
      // Unlike findField, this does not look in superclasses, so an inherited static field throws
      // NoSuchFieldException.
      Field field = clazz.getDeclaredField(fieldName);
      if (shared != null) {
         return field;
      }

      if (!field.isAccessible()) {
         field.setAccessible(true);
      }

      // Passing null as the target reads the static value.
      return field.get((Object)null);
   }

   public static Object getFieldValue(Object instance, String fieldName) throws Exception {
      String[] shared = NamedThread.getSharedArgs();
      Class<?> clazz = instance.getClass();
      Field field = findField(clazz, fieldName);
      Object value;
      if (shared != null) {
         value = field;
      } else {
         if (field == null) {
            return null;
         }

         field.setAccessible(true);
         value = field.get(instance);
      }

      // Accessibility is switched off again after the read, so this Field object is no longer
      // readable when its member is private.
      field.setAccessible(false);
      return value;
   }
}

package com.dorratra.rave.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A state machine behind a proxy of the states' interface. Each call runs on the current state;
 * a non-null result becomes the current state and its transition method is called, again while
 * that returns a next state. An exception of one of the crash types, thrown by the call or a
 * transition, goes to the crash method of the current state, whose result is followed the same
 * way; what the crash handling throws is passed on. Other exceptions are passed on unwrapped.
 * Calls are serialized.
 */
public final class StateEngine implements InvocationHandler, IStateEngineAdminInterface
{
   /**
    * The proxy that drives the engine and the admin view of the same engine.
    */
   public static final class StateEngineTuple
   {
      private final Object                     fStateEngine;
      private final IStateEngineAdminInterface fStateEngineAdmin;

      StateEngineTuple(Object stateEngine, IStateEngineAdminInterface stateEngineAdmin)
      {
         fStateEngine = stateEngine;
         fStateEngineAdmin = stateEngineAdmin;
      }

      public Object getStateEngine()
      {
         return fStateEngine;
      }

      public IStateEngineAdminInterface getStateEngineAdmin()
      {
         return fStateEngineAdmin;
      }
   }

   private Object         fCurrentState;
   private final Method   fTransitionMethod;
   private final Method   fCrashMethod;
   private final Object[] fArgs;
   private final Class[]  fCrashOn;

   private StateEngine(Object initialState, Method transitionMethod, Method crashMethod, Object[] args,
                       Class[] crashOn)
   {
      fCurrentState = initialState;
      fTransitionMethod = transitionMethod;
      fCrashMethod = crashMethod;
      fArgs = args;
      fCrashOn = crashOn;
   }

   /**
    * @param initialState the current state to start with
    * @param transitionMethod name of the method called on a state when it becomes current
    * @param crashMethod name of the method called with the args and the exception
    * @param args arguments of the transition method, and the first arguments of the crash method
    * @param argTypes types of args
    * @param stateInterface interface of the states, implemented by the proxy
    * @param crashOn exception types handed to the crash method
    */
   public static StateEngineTuple getStateEngine(Object initialState, String transitionMethod, String crashMethod,
                                                 Object[] args, Class[] argTypes, Class stateInterface,
                                                 Class[] crashOn) throws NoSuchMethodException
   {
      Method transition = stateInterface.getMethod(transitionMethod, argTypes);
      Class[] crashTypes = new Class[argTypes.length + 1];
      System.arraycopy(argTypes, 0, crashTypes, 0, argTypes.length);
      crashTypes[argTypes.length] = Throwable.class;
      Method crash = stateInterface.getMethod(crashMethod, crashTypes);

      StateEngine engine = new StateEngine(initialState, transition, crash, args, crashOn);
      Object proxy = Proxy.newProxyInstance(stateInterface.getClassLoader(), new Class[] {stateInterface}, engine);
      return new StateEngineTuple(proxy, engine);
   }

   public synchronized void IStateEngineAdmin_setEngineState(Object state)
   {
      fCurrentState = state;
   }

   public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable
   {
      if (method.getDeclaringClass() == Object.class)
      {
         return method.invoke(this, args);
      }

      Object next;
      try
      {
         next = call(method, args);
         followTransitions(next);
      }
      catch (Throwable t)
      {
         if (!isCrashType(t))
         {
            throw t;
         }
         Object[] crashArgs = new Object[fArgs.length + 1];
         System.arraycopy(fArgs, 0, crashArgs, 0, fArgs.length);
         crashArgs[fArgs.length] = t;
         next = call(fCrashMethod, crashArgs);
         followTransitions(next);
      }
      return null;
   }

   private void followTransitions(Object next) throws Throwable
   {
      while (next != null)
      {
         fCurrentState = next;
         next = call(fTransitionMethod, fArgs);
      }
   }

   private Object call(Method method, Object[] args) throws Throwable
   {
      try
      {
         return method.invoke(fCurrentState, args);
      }
      catch (InvocationTargetException e)
      {
         throw e.getCause();
      }
   }

   private boolean isCrashType(Throwable t)
   {
      for (int i = 0; i < fCrashOn.length; i++)
      {
         if (fCrashOn[i].isInstance(t))
         {
            return true;
         }
      }
      return false;
   }
}

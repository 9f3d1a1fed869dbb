package net.sf.dalmerix;

/**
 * Receives every call made on a generated event class.
 */
public interface IEventDispatcher
{
   /**
    * @param aSignal the @signalslot interface whose method was called
    * @param aArguments the call's arguments, in declaration order
    */
   void emit(Class<?> aSignal, Object[] aArguments);
}

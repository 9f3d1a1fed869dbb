package net.sf.dalmerix.common;

public class GenerateRule
{
   /**
    * The generated signal class name is the generated signal interface name
    * without its first character.
    */
   public static String getGeneratedSignalClassName(String simpleName)
   {
      // The suffix keeps the string non-empty, so dropping the first character cannot throw. For
      // example, "IFoo" gives "IFooEvent" and then "FooEvent".
      return getGeneratedSignalInterfaceName(simpleName).substring(1);
   }
   
   /**
    * The generated slot interface name is the name of the class with "EventHandler" appended.
    */
   public static String getGeneratedSlotInterfaceName(String simpleName)
   {
      return simpleName + "EventHandler";
   }

   /**
    * The generated signal interface name is the name of the class with "Event" appended.
    */
   public static String getGeneratedSignalInterfaceName(String simpleName)
   {
      return simpleName + "Event";
   }
   
   /**
    * The generated slot class name is the generated slot interface name
    * without its first character.
    */
   public static String getGeneratedSlotClassName(String simpleName)
   {
      // This works the same way as the signal class name. For example, "IFoo" gives
      // "IFooEventHandler" and then "FooEventHandler".
      return getGeneratedSlotInterfaceName(simpleName).substring(1);
   }

}

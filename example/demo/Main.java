package demo;

import java.util.Arrays;

import net.sf.dalmerix.IEventDispatcher;

/**
 * Builds the generated ClickEvent with a dispatcher that prints what it gets, then clicks twice.
 */
public class Main
{
   public static void main(String[] aArgs)
   {
      // ClickEvent can be constructed here only because IClick sets force_concrete.
      IClick click = new ClickEvent(new IEventDispatcher()
      {
         public void emit(Class<?> aSignal, Object[] aArguments)
         {
            // Prints "IClick [1, left]": the signal interface, then the arguments in declaration
            // order.
            System.out.println(aSignal.getSimpleName() + " " + Arrays.toString(aArguments));
         }
      });
      click.click(1, "left");
      click.click(2, "right");
   }
}

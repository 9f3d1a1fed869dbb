/*
 * Pins the four names GenerateRule derives from IFoo: interface names keep the leading I, class
 * names drop it, and each adds Event or EventHandler.
 */
package net.sf.dalmerix.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenerateRuleTest
{
   @Test
   public void names()
   {
      assertEquals("IFooEvent", GenerateRule.getGeneratedSignalInterfaceName("IFoo"));
      assertEquals("FooEvent", GenerateRule.getGeneratedSignalClassName("IFoo"));
      assertEquals("IFooEventHandler", GenerateRule.getGeneratedSlotInterfaceName("IFoo"));
      assertEquals("FooEventHandler", GenerateRule.getGeneratedSlotClassName("IFoo"));
   }
}

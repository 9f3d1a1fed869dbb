package demo;

import net.sf.dalmerix.annotations.signalslot;

/**
 * A signal: processing writes ClickEvent, which hands every click to an IEventDispatcher.
 */
@signalslot(force_concrete = true)
public interface IClick
{
   /**
    * Must return void; the processor rejects a signal method that returns a value.
    */
   void click(int aCount, String aWho);
}

/*
 * Tells the apt mirror API that this processor handles the qualified name of signalslot alone,
 * with no options, and builds a SignalAnnotationProcessor from the environment each time one is
 * asked for.
 */
package net.sf.dalmerix.processor;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import net.sf.dalmerix.annotations.signalslot;

/**
 * The factory through which apt and Eclipse's JDT APT create the SignalAnnotationProcessor.
 */
public class SignalAnnotationProcessorFactory implements AnnotationProcessorFactory
{
   public Collection<String> supportedOptions()
   {
      return Collections.emptyList();
   }

   public Collection<String> supportedAnnotationTypes()
   {
      return Collections.singletonList(signalslot.class.getName());
   }

   /**
    * The matched declarations are dropped here; only aEnv reaches the new processor.
    */
   public AnnotationProcessor getProcessorFor(Set<AnnotationTypeDeclaration> aDeclarations,
         AnnotationProcessorEnvironment aEnv)
   {
      return new SignalAnnotationProcessor(aEnv);
   }
}

package net.sf.dalmerix.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is applied on a class in order to generate its signal\slots
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface signalslot {
   /**
    * If true, the class will be generated as concrete, meaning it will not have the ABSTRACT
    * modifier even if it was defined that way.
    */
   boolean force_concrete() default false;

   /**
    * If true, the class will be generated as ABSTRACT, meaning it will have the ABSTRACT
    * modifier even if it was not defined that way explicitly.
    */
   boolean force_abstract() default false;

   /**
    * If true, the class will be generated as public, meaning it will not have the PRIVATE or
    * PROTECTED modifiers even if it was defined that way.
    */
   boolean force_public() default false;

   /**
    * Name format for generated classes, where %s stands for the class name. The default gives the
    * derived name instead: "IFoo" becomes "FooEvent".
    */
   String generated_name() default "%sHelper";
}

/*
 * Generates, during an apt annotation-processing run, a helper class for each interface marked
 * with @signalslot that declares exactly one void method. visitTypeDeclaration filters the
 * declaration, collectSignalsAndSlots gathers its void methods, and writeNewClass passes the
 * single method to writeSignalClass. writeSignalClass names the new class, writes the header
 * through writeFileHeader, then the class modifiers, a constructor storing an IEventDispatcher,
 * and an implementation of the method that forwards its arguments to that dispatcher. The
 * environment held in _env supplies both the messager used for errors and the filer that creates
 * the source file.
 */
package net.sf.dalmerix.processor;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.util.SimpleDeclarationVisitor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;

import net.sf.dalmerix.annotations.signalslot;
import net.sf.dalmerix.common.GenerateRule;

class ClassVisitor extends SimpleDeclarationVisitor
{
	/**
	 * Indentation unit for generated code; TAB2 nests one level deeper, for statements inside
	 * generated method bodies.
	 */
	private static final String TAB = "   ";
	private static final String TAB2 = TAB+TAB;	
	private static final String EMIT_DECLARATION = 
		  TAB +"private void emit(ISignalProvider signalProvider, Enum signal, Object... signalData)%n"
		 +TAB +"{%n"
		 +TAB +"   List<Object[]> slotList = SignalSlot.getSlotList(signalProvider, signal);%n"
		 +TAB +"   if (slotList == null)%n"
		 +TAB +"      return;%n"
		 +TAB +"   synchronized (slotList)%n"
		 +TAB +"   {%n"
		 +TAB +"      for (Object[] slotEnum : slotList)%n"
		 +TAB +"      {%n"
		 +TAB +"         try%n"
		 +TAB +"         {%n"
		 +TAB +"            // Invoke the method to run the slot%n"
		 +TAB +"            Method method = SignalSlot.getSlotMethod(((ISlotProvider)slotEnum[0]).getSignalSlot());%n"
		 +TAB +"            if (method != null)%n"
		 +TAB +"               method.invoke(null, new Object[] { slotEnum[1], slotEnum[0],%n"
		 +TAB +"                     signalData });%n"
		 +TAB +"         }%n"
		 +TAB +"         catch (Exception ignored)%n"
		 +TAB +"         {%n"
		 +TAB +"         }%n"
		 +TAB +"      }%n"
		 +TAB +"   }%n"
		 +TAB +"}%n";
   /**
    * Environment given by the caller; when it is null, visitTypeDeclaration returns at once for
    * every type.
    */
   private final AnnotationProcessorEnvironment _env;
	
	public ClassVisitor(AnnotationProcessorEnvironment aEnv)
	{
			_env = aEnv;
	}

	public void visitTypeDeclaration(TypeDeclaration aClassDeclaration)
	{
      System.err.println("begin");
		// Types without @signalslot are left alone, with no error.
		if (_env == null || aClassDeclaration == null || aClassDeclaration.getAnnotation(signalslot.class) == null)
		{
			return;
		}
		// The error is reported, but processing does not stop here and a class may still be
		// generated.
		if (aClassDeclaration.getModifiers().contains(Modifier.FINAL))
		{
			_env.getMessager().printError("Signal slot class "+aClassDeclaration.getQualifiedName()+" cannot be final.");
		}
		// A set, so each method is held once; 5 is only the initial capacity.
		Collection<MethodDeclaration> signalSlots = new HashSet<MethodDeclaration>(5);
		collectSignalsAndSlots(aClassDeclaration, signalSlots);
		// Exactly one signal method is required: a type with none, including any non-interface,
		// for which nothing is collected, or with two or more gets no generated class and no
		// further message.
		if (signalSlots.size() != 1)
		{
		   return;
		}
		try
      {
         // The set holds exactly one element at this point, so element 0 is that method.
         writeNewClass(aClassDeclaration, signalSlots.toArray(new MethodDeclaration[0])[0]);
      }
      catch (IOException e)
      {
         // A failure to create or write the file becomes a processor error instead of an exception
         // leaving the visitor.
         _env.getMessager().printError("Failed to create signal slot for class "+aClassDeclaration.getQualifiedName() + ": "+e.getMessage());
      }
	}

   /**
    * Collect the signals and slots.
    */
	private void collectSignalsAndSlots(TypeDeclaration aTypeDeclaration, Collection<MethodDeclaration> signalSlots)
	{
	   // Only interfaces are scanned, so an annotated class leaves the set empty and no class is
	   // written for it.
	   if (!(aTypeDeclaration instanceof InterfaceDeclaration))
         return;
      // Each method declared on the interface is checked, so every bad return type is reported,
      // not only the first.
      for(MethodDeclaration methodDeclaration : aTypeDeclaration.getMethods())
      {
         // A non-void method is reported and not collected, so no class that can't compile is written.
         if (!(methodDeclaration.getReturnType() instanceof VoidType))
         {
            _env.getMessager().printError("Signal method "+methodDeclaration+
                  " from class "+aTypeDeclaration.getQualifiedName()+" return type should be void.");
            continue;
         }
         signalSlots.add(methodDeclaration);
      }
	}

   private void writeNewClass(TypeDeclaration aClassDeclaration,
         MethodDeclaration methodDeclaration) throws IOException
   {
	   if (aClassDeclaration == null)
      {
         return;
      }

		// The annotation is looked up again, so this method also returns quietly when called for
		// an unannotated type.
		signalslot signalSlotAnnot = 
			aClassDeclaration.getAnnotation(signalslot.class);
		if (signalSlotAnnot == null)
		{
			return;
		}
		// Name of the signal helper interface
		String signalInterface = GenerateRule.getGeneratedSignalInterfaceName(aClassDeclaration.getSimpleName());

		writeSignalClass(aClassDeclaration, methodDeclaration, signalInterface);
   }

   /**
    * Writes the generated signal class for the given declaration.
    *
    * @param aClassDeclaration the annotated declaration
    * @param methodDeclaration the signal method to implement
    * @param signalInterfaceName the name of the signal interface
    * @throws IOException
    */
   private void writeSignalClass(TypeDeclaration aClassDeclaration,
         MethodDeclaration methodDeclaration, String signalInterfaceName) 
      throws IOException
   {
	   if (aClassDeclaration == null)
      {
         return;
      }

		signalslot signalSlotAnnot = 
			aClassDeclaration.getAnnotation(signalslot.class);
		if (signalSlotAnnot == null)
		{
			return;
		}
		// The three force flags are read once; they only change which class modifiers are printed
		// below.
		boolean force_concrete = signalSlotAnnot.force_concrete();
		boolean force_abstract = signalSlotAnnot.force_abstract();
		boolean force_public = signalSlotAnnot.force_public();

      // Create a new class
      String packageString = aClassDeclaration.getPackage().getQualifiedName();
      // With the default generated_name, "IFoo" becomes "FooEvent"; another format names the class.
      String newClassName = "%sHelper".equals(signalSlotAnnot.generated_name())
            ? GenerateRule.getGeneratedSignalClassName(aClassDeclaration.getSimpleName())
            : String.format(signalSlotAnnot.generated_name(), aClassDeclaration.getSimpleName());
      // The file name joins package and class name, so package a.b and class FooEvent give
      // a.b.FooEvent; the class shares the interface's package, which lets it name the interface
      // by its simple name.
      PrintWriter writer =  _env.getFiler().createSourceFile(packageString+"."+newClassName);
      writeFileHeader(writer, packageString);
      
      // Modifiers are copied from the declaration: ABSTRACT is dropped under force_concrete,
      // PRIVATE and PROTECTED under force_public, and every other modifier is kept.
      for (Modifier modifier : aClassDeclaration.getModifiers())
      {
         if (modifier == Modifier.ABSTRACT)
         {
            if (!force_concrete)
            {
               writer.print(modifier + " ");
            }
            continue;
         }
         if (modifier == Modifier.PRIVATE || modifier == Modifier.PROTECTED)
         {
            if (!force_public)
            {
               writer.print(modifier + " ");
            }
            continue;
         }
         writer.print(modifier + " ");
      }
      // ABSTRACT and PUBLIC are added only when the declaration lacks them, so neither is printed
      // twice.
      if (!aClassDeclaration.getModifiers().contains(Modifier.ABSTRACT) && 
            force_abstract)
      {
         writer.print(Modifier.ABSTRACT + " ");
      }
      if (!aClassDeclaration.getModifiers().contains(Modifier.PUBLIC) && 
            force_public)
      {
         writer.print(Modifier.PUBLIC + " ");
      }
      
      // The generated class implements the annotated interface, so it must supply a body for the
      // one method.
      writer.format("class %s implements %s{%n", newClassName, aClassDeclaration.getSimpleName());
	   writer.println(TAB+"private IEventDispatcher dispatcher;");
      writer.println(TAB+"public "+newClassName+"(IEventDispatcher dispatcher) {");
      writer.println(TAB2+"this.dispatcher = dispatcher;");
      writer.println(TAB+"}");
      writer.println();
      
      writer.print(TAB);
      // ABSTRACT is skipped because the generated method has a body; any other modifier of the
      // interface method is kept.
      for (Modifier modifier : methodDeclaration.getModifiers())
      {
         if (modifier == Modifier.ABSTRACT)
         {
            continue;
         }
         writer.print(modifier+" ");
      }
      // final keeps subclasses of the generated class from overriding the forwarding method.
      writer.format(" final %s %s(", methodDeclaration.getReturnType(), methodDeclaration.getSimpleName());
      int count = 0;
      for (ParameterDeclaration p : methodDeclaration.getParameters())
      {
         // The first parameter gets no leading comma: for (int a, String b) this prints "int
         // a,String b".
         writer.format("%s%s %s", (count++ == 0) ? "" : ",", p.getType(), p.getSimpleName());
      }
      writer.println(") {");

      // For interface IFoo and parameters a, b this writes "this.dispatcher.emit(IFoo.class,new
      // Object[]{a,b});", boxing primitive arguments into the array.
      writer.format("%sthis.dispatcher.emit(%s.class,new Object[]{", TAB2, aClassDeclaration.getSimpleName());
      int index = 0;
      for (ParameterDeclaration p : methodDeclaration.getParameters())
      {
         if (index > 0)
         {
            writer.write(",");
         }
         writer.write(p.getSimpleName());
         index++;
      }
      writer.write("}");
      writer.println(");");
      
      writer.println(TAB+"}"); // End of method
      writer.println();
      writer.println("}");
      // Closing the writer ends the generated file; nothing may be written to it after this line.
      writer.close();
   }

   /**
    * Print into the provided writer the common start of the classes' files.
    */
	private void writeFileHeader(PrintWriter writer, String packageString)
	{
		writer.println("// This class is automatically generated. Any changes will be erased.");
		writer.println();
		writer.format("package %s;%n", packageString);
		writer.println();
		writer.println("import java.util.*;");
		writer.println("import java.lang.reflect.*;");
		writer.println();
		writer.println("import net.sf.dalmerix.*;");
		writer.println();
		// The annotation attaches to the class declaration that writeSignalClass prints next, so
		// the header must be written immediately before the modifiers.
		writer.println("@SuppressWarnings(\"all\")");
	}
}

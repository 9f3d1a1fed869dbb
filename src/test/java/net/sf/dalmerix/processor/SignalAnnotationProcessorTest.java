package net.sf.dalmerix.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaCompiler.CompilationTask;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import net.sf.dalmerix.IEventDispatcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import apt.AptProcessor;

/**
 * Compiles small sources with the apt stand-in, which finds SignalAnnotationProcessorFactory
 * through META-INF/services.
 */
public class SignalAnnotationProcessorTest
{
   @Rule
   public TemporaryFolder _folder = new TemporaryFolder();

   @Test
   public void callReachesDispatcher() throws Exception
   {
      // An empty error list is required before loading; the flags make ClickEvent concrete and
      // public so its constructor can be found and called from outside package p.
      assertEquals(new ArrayList<String>(), compile(
            "@signalslot(force_concrete = true, force_public = true) interface IClick { void click(int x, String who); }"));
      Class<?> event = load("ClickEvent");
      List<Object> calls = new ArrayList<Object>();
      // Each dispatch is recorded as a pair of the signal class and its arguments as a list, so
      // the whole call can be compared with equals.
      IEventDispatcher dispatcher = (aSignal, aArguments) -> calls.add(Arrays.asList(aSignal, Arrays.asList(aArguments)));
      Object click = event.getConstructor(IEventDispatcher.class).newInstance(dispatcher);
      event.getMethod("click", int.class, String.class).invoke(click, 3, "me");
      // The expected signal is p.IClick loaded through the event's own loader, since the same
      // class from another loader would not be equal.
      assertEquals(Arrays.asList(Arrays.asList(event.getClassLoader().loadClass("p.IClick"), Arrays.asList(3, "me"))), calls);
   }

   @Test
   public void modifiersAndMethodCount() throws Exception
   {
      // The five interfaces cover the defaults, each force flag alone, a signal with two methods,
      // and a custom generated_name pattern.
      assertEquals(new ArrayList<String>(), compile("@signalslot interface IA { void a(); }"
            + " @signalslot(force_concrete = true) interface IB { void b(); }"
            + " @signalslot(force_public = true) interface IC { void c(); }"
            + " @signalslot interface ITwo { void a(); void b(); }"
            + " @signalslot(generated_name = \"%sImpl\") interface ID { void d(); }"));
      // AEvent shows the defaults: without force_concrete the generated class is abstract, and
      // without force_public it is not public.
      assertTrue(Modifier.isAbstract(load("AEvent").getModifiers()));
      assertFalse(Modifier.isPublic(load("AEvent").getModifiers()));
      assertFalse(Modifier.isAbstract(load("BEvent").getModifiers()));
      assertTrue(Modifier.isPublic(load("CEvent").getModifiers()));
      // An interface with two methods gets no generated source, and %s takes the interface's own
      // simple name, so ID gives IDImpl rather than DImpl.
      assertFalse(new File(_folder.getRoot(), "p/TwoEvent.java").exists());
      assertTrue(new File(_folder.getRoot(), "p/IDImpl.java").exists());
   }

   @Test
   public void errorsOnlyForSignalSlots() throws Exception
   {
      // Only the annotated IBad and Fin should give errors, a non-void method and a final class;
      // Util and Shape have the same features without the annotation and must give none.
      List<String> errors = compile("@signalslot interface IAsk { void ask(String q); }"
            + " final class Util {} interface Shape { double area(); }"
            + " @signalslot(force_concrete = true) interface IBad { int count(); } @signalslot final class Fin {}");
      // Compared as sets, so the order in which javac reports the two errors does not matter.
      assertEquals(new HashSet<String>(Arrays.asList("Signal slot class p.Fin cannot be final.",
            "Signal method count() from class p.IBad return type should be void.")), new HashSet<String>(errors));
      // An error in one annotated type still lets the valid IAsk be generated, while the failing
      // IBad gets no source.
      assertTrue(new File(_folder.getRoot(), "p/AskEvent.java").exists());
      assertFalse(new File(_folder.getRoot(), "p/BadEvent.java").exists());
   }

   /**
    * Compiles aSource, in package p, with the apt stand-in and gives javac's errors.
    */
   private List<String> compile(String aSource) throws Exception
   {
      File file = new File(_folder.getRoot(), "Source.java");
      // The annotations package is imported by wildcard so the snippets can use signalslot
      // unqualified.
      Files.writeString(file.toPath(), "package p; import net.sf.dalmerix.annotations.*; " + aSource);
      String out = _folder.getRoot().getPath();
      JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
      DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
      // -d and -s both point at the temporary folder, so classes and generated sources land where
      // load and the exists checks look; target/classes supplies the annotation and
      // IEventDispatcher, so a prior build is needed.
      CompilationTask task = javac.getTask(null, null, diagnostics, Arrays.asList("-d", out, "-s", out, "-cp", "target/classes"),
            null, javac.getStandardFileManager(null, null, null).getJavaFileObjects(file));
      task.setProcessors(Arrays.asList(new AptProcessor()));
      task.call();
      List<String> errors = new ArrayList<String>();
      for (Diagnostic<?> diagnostic : diagnostics.getDiagnostics())
      {
         // Warnings and notes are dropped; getMessage(null) gives each error's text in the default
         // locale, without its location.
         if (diagnostic.getKind() == Diagnostic.Kind.ERROR)
         {
            errors.add(diagnostic.getMessage(null));
         }
      }
      return errors;
   }

   private Class<?> load(String aName) throws Exception
   {
      URL[] path = { _folder.getRoot().toURI().toURL() };
      // A fresh loader per call, with the test's loader as parent so generated classes share the
      // test's IEventDispatcher and the cast and getConstructor lookup match.
      return new URLClassLoader(path, getClass().getClassLoader()).loadClass("p." + aName);
   }
}

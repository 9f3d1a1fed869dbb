/*
 * Stand-in for the apt tool of JDK 5 to 7, which later JDKs dropped and no registry serves. It is
 * not apt: javac parses the sources and runs this javax.annotation.processing processor, which
 * shows each round's root types through the com.sun.mirror API to the AnnotationProcessorFactory
 * classes that META-INF/services names. Only the mirror members that this project and
 * DeclarationVisitors call are served; any other throws UnsupportedOperationException.
 */
package apt;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.AnnotationProcessorFactory;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.declaration.AnnotationTypeDeclaration;
import com.sun.mirror.declaration.ClassDeclaration;
import com.sun.mirror.declaration.ConstructorDeclaration;
import com.sun.mirror.declaration.EnumConstantDeclaration;
import com.sun.mirror.declaration.EnumDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.Modifier;
import com.sun.mirror.declaration.PackageDeclaration;
import com.sun.mirror.declaration.ParameterDeclaration;
import com.sun.mirror.declaration.TypeParameterDeclaration;
import com.sun.mirror.type.VoidType;
import com.sun.mirror.util.DeclarationVisitor;

import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Parameterizable;
import javax.lang.model.element.QualifiedNameable;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

@SupportedAnnotationTypes("*")
public class AptProcessor extends AbstractProcessor
{
   @Override
   public SourceVersion getSupportedSourceVersion()
   {
      return SourceVersion.latestSupported();
   }

   @Override
   public boolean process(Set<? extends TypeElement> aAnnotations, RoundEnvironment aRound)
   {
      AnnotationProcessorEnvironment env = (AnnotationProcessorEnvironment)mirror(aRound, AnnotationProcessorEnvironment.class);
      for (AnnotationProcessorFactory factory : ServiceLoader.load(AnnotationProcessorFactory.class,
            getClass().getClassLoader()))
      {
         Set<AnnotationTypeDeclaration> declarations = new HashSet<AnnotationTypeDeclaration>();
         for (TypeElement annotation : aAnnotations)
         {
            // Exact name match only; apt itself also accepts a factory's "*" and "name.*"
            // patterns, which match nothing in this stub.
            if (factory.supportedAnnotationTypes().contains(annotation.getQualifiedName().toString()))
            {
               declarations.add((AnnotationTypeDeclaration)mirror(annotation));
            }
         }
         if (!declarations.isEmpty())
         {
            factory.getProcessorFor(declarations, env).process();
         }
      }
      return false;
   }

   /**
    * The mirror declaration or type that stands for a javac element or type.
    */
   private Object mirror(Object aTarget)
   {
      if (aTarget instanceof TypeMirror)
      {
         return mirror(aTarget, ((TypeMirror)aTarget).getKind() == TypeKind.VOID ? VoidType.class
               : com.sun.mirror.type.TypeMirror.class);
      }
      switch (((Element)aTarget).getKind())
      {
         case ANNOTATION_TYPE: return mirror(aTarget, AnnotationTypeDeclaration.class);
         case INTERFACE: return mirror(aTarget, InterfaceDeclaration.class);
         case ENUM: return mirror(aTarget, EnumDeclaration.class);
         case ENUM_CONSTANT: return mirror(aTarget, EnumConstantDeclaration.class);
         case FIELD: return mirror(aTarget, FieldDeclaration.class);
         case METHOD: return mirror(aTarget, MethodDeclaration.class);
         case CONSTRUCTOR: return mirror(aTarget, ConstructorDeclaration.class);
         case PARAMETER: return mirror(aTarget, ParameterDeclaration.class);
         case TYPE_PARAMETER: return mirror(aTarget, TypeParameterDeclaration.class);
         case PACKAGE: return mirror(aTarget, PackageDeclaration.class);
         default: return mirror(aTarget, ClassDeclaration.class);
      }
   }

   private Object mirror(Object aTarget, Class<?> aType)
   {
      return Proxy.newProxyInstance(aType.getClassLoader(), new Class<?>[] { aType }, new Mirror(aTarget));
   }

   private List<Object> mirrors(Collection<? extends Element> aElements)
   {
      List<Object> mirrors = new ArrayList<Object>();
      for (Element element : aElements)
      {
         mirrors.add(mirror(element));
      }
      return mirrors;
   }

   /**
    * Serves the called mirror members from the javac object it stands for.
    */
   private class Mirror implements InvocationHandler
   {
      private final Object _target;

      Mirror(Object aTarget)
      {
         _target = aTarget;
      }

      public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) throws Throwable
      {
         Element element = _target instanceof Element ? (Element)_target : null;
         switch (aMethod.getName())
         {
            case "equals":
               return Proxy.isProxyClass(aArgs[0].getClass())
                     && Proxy.getInvocationHandler(aArgs[0]) instanceof Mirror
                     && ((Mirror)Proxy.getInvocationHandler(aArgs[0]))._target.equals(_target);
            case "hashCode": return _target.hashCode();
            case "toString": return _target.toString();
            case "getSpecifiedTypeDeclarations":
               return mirrors(ElementFilter.typesIn(((RoundEnvironment)_target).getRootElements()));
            case "getMessager": return mirror(_target, Messager.class);
            case "getFiler": return mirror(_target, Filer.class);
            case "printError":
               if (aArgs.length == 1)
               {
                  processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, (String)aArgs[0]);
                  return null;
               }
               break;
            case "createSourceFile":
               return new PrintWriter(processingEnv.getFiler().createSourceFile((String)aArgs[0]).openWriter());
            case "accept":
               Class<?> type = aProxy.getClass().getInterfaces()[0];
               try
               {
                  return DeclarationVisitor.class.getMethod("visit" + type.getSimpleName(), type).invoke(aArgs[0], aProxy);
               }
               catch (InvocationTargetException e)
               {
                  throw e.getCause();
               }
            case "getAnnotation": return element.getAnnotation((Class<? extends Annotation>)aArgs[0]);
            case "getSimpleName": return element.getSimpleName().toString();
            case "getQualifiedName": return ((QualifiedNameable)element).getQualifiedName().toString();
            case "getPackage": return mirror(processingEnv.getElementUtils().getPackageOf(element));
            // Always null in this stub; apt gives the source position of a declaration read from
            // source.
            case "getPosition": return null;
            case "getModifiers":
               Set<Modifier> modifiers = EnumSet.noneOf(Modifier.class);
               for (Modifier modifier : Modifier.values())
               {
                  for (javax.lang.model.element.Modifier javacModifier : element.getModifiers())
                  {
                     if (javacModifier.name().equals(modifier.name()))
                     {
                        modifiers.add(modifier);
                     }
                  }
               }
               return modifiers;
            case "getFields": return mirrors(ElementFilter.fieldsIn(element.getEnclosedElements()));
            case "getMethods": return mirrors(ElementFilter.methodsIn(element.getEnclosedElements()));
            case "getConstructors": return mirrors(ElementFilter.constructorsIn(element.getEnclosedElements()));
            case "getNestedTypes": return mirrors(ElementFilter.typesIn(element.getEnclosedElements()));
            case "getFormalTypeParameters": return mirrors(((Parameterizable)element).getTypeParameters());
            case "getParameters": return mirrors(((ExecutableElement)element).getParameters());
            case "getReturnType": return mirror(((ExecutableElement)element).getReturnType());
            case "getType": return mirror(element.asType());
         }
         throw new UnsupportedOperationException(aMethod.toString());
      }
   }
}

/*
 * Runs the signal/slot generation: process() walks each type declaration named for this apt run
 * with a source-order scanner, which calls ClassVisitor on every declaration before its members
 * and does nothing afterwards.
 */
package net.sf.dalmerix.processor;

import com.sun.mirror.apt.AnnotationProcessor;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.DeclarationVisitor;
import com.sun.mirror.util.DeclarationVisitors;

/**
 * This class defines the processor of the signal slots' annotations.
 */
class SignalAnnotationProcessor implements AnnotationProcessor 
{
	private AnnotationProcessorEnvironment _env;
	public SignalAnnotationProcessor(AnnotationProcessorEnvironment aEnv)
	{
		_env = aEnv;
	}

	public void process() 
	{
		DeclarationVisitor visitor = DeclarationVisitors.getSourceOrderDeclarationScanner(new ClassVisitor(_env), DeclarationVisitors.NO_OP);
		for (TypeDeclaration type : _env.getSpecifiedTypeDeclarations()) 
		{
			type.accept(visitor);
		}
	}
}

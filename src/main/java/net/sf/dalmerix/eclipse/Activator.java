/*
 * OSGi bundle activator whose start and stop callbacks do nothing, so the bundle needs no setup or
 * teardown.
 */
package net.sf.dalmerix.eclipse;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{

   @Override
   public void start(BundleContext context)
   {
   }

   @Override
   public void stop(BundleContext context)
   {
   }

}

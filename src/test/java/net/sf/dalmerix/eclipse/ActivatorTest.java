/*
 * Runs the compiled classes in target/classes as a bundle inside an Equinox framework kept in a
 * temporary folder, and checks that start and stop move it to ACTIVE and back to RESOLVED.
 */
package net.sf.dalmerix.eclipse;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class ActivatorTest
{
   @Rule
   public TemporaryFolder _folder = new TemporaryFolder();

   @Test
   public void equinoxStartsAndStopsTheBundle() throws Exception
   {
      Map<String, String> config = new HashMap<String, String>();
      config.put(Constants.FRAMEWORK_STORAGE, _folder.getRoot().getPath());
      Framework framework = new EquinoxFactory().newFramework(config);
      framework.start();
      try
      {
         // The reference: URL makes Equinox use the directory in place, so the relative path needs
         // the project root as working directory.
         Bundle bundle = framework.getBundleContext().installBundle("reference:" + new File("target/classes").toURI());
         bundle.start();
         assertEquals(Bundle.ACTIVE, bundle.getState());
         bundle.stop();
         assertEquals(Bundle.RESOLVED, bundle.getState());
      }
      finally
      {
         framework.stop();
         framework.waitForStop(10000);
      }
   }
}

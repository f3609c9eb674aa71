package org.eclipse.smila.product;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication
{

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
     */
    public Object start(IApplicationContext context) throws Exception
    {
        // Only arguments left unconsumed by the platform are printed, one per line; none prints
        // nothing.
        String[] args = Platform.getApplicationArgs();
        for (String arg : args)
        {
          System.out.println(arg);
        }
        // Returning from start ends the application, so it exits right after printing; stop has
        // nothing to release.
        return IApplication.EXIT_OK;
    }

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    public void stop()
    {}
    
}

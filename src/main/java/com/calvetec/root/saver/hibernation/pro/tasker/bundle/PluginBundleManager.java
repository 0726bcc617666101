package com.calvetec.root.saver.hibernation.pro.tasker.bundle;

import android.content.Context;
import android.os.Bundle;

import com.calvetec.root.saver.hibernation.pro.tasker.Constants;

/**
 * Builds and checks the plug-in bundle that the host stores and later hands back to FireReceiver
 * and EditActivity.
 */
public final class PluginBundleManager
{
    /**
     * Type: {@code int}.
     */
    public static final String BUNDLE_EXTRA_INT_ACTION = "com.calvetec.root.saver.hibernation.pro.extra.INT_ACTION";

    //ACTIONS
    /**
     * Type: {@code int}.
     */
    public static  int ACTION_HIBERNATE = 1;
    /**
     * Type: {@code int}.
     */
    public static int ACTION_HIBERNATE_AND_SLEEP;


    public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.calvetec.root.saver.hibernation.pro.extra.INT_VERSION_CODE";


    /**
     * @param bundle bundle to verify. May be null, which will always return false.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
    @SuppressWarnings("nls")
    public static boolean isBundleValid(Bundle bundle)
    {
        if (null == bundle)
        {
            return false;
        }

        if(!bundle.containsKey(BUNDLE_EXTRA_INT_ACTION))
        {
            return false;
        }

        if(!bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE))
        {
            return false;
        }

        /*
         * Make sure only the expected extras are present.
         */
        if (2 != bundle.keySet().size())
        {
            return false;
        }

        int action = bundle.getInt(BUNDLE_EXTRA_INT_ACTION);
        // Both defined actions (0 and 1) pass this test; only negative values are rejected.
        if(action < 0)
        {
            return false;
        }

        //the two lookups only differ when the stored version code is not an int,
        //since the given default is returned in that case

        int dummyVal1 = bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0);
        // For example, a stored String yields 0 and then 1, so the check fails; a stored int
        // yields the same value twice.
        int dummyVal2 = bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 1);

        if(dummyVal1 != dummyVal2)
        {
            return false;
        }

        return true;
    }


    /**
     * @param context Application context.
     *
     * @param action action to perform.
     * 
     * @return A plug-in bundle.
     */
    public static Bundle generateBundle(Context context, int action)
    {
        final Bundle result = new Bundle();
        result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, Constants.getVersionCode(context));
        result.putInt(BUNDLE_EXTRA_INT_ACTION, action);
        return result;
    }

    
    /**
     * Private constructor prevents instantiation
     * 
     */
    private PluginBundleManager()
    {
        throw new UnsupportedOperationException("This class is non-instantiable"); //$NON-NLS-1$
    }
}

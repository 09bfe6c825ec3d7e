// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig
{
    private static final SupersonicConfig s_config = new SupersonicConfig();
    private boolean m_client_side_callbacks = false;

    public static SupersonicConfig getConfigObj()
    {
        return s_config;
    }

    public void setClientSideCallbacks(boolean client_side_callbacks)
    {
        m_client_side_callbacks = client_side_callbacks;
    }
}

// Stand-in for the IronSource ad SDK (an ad service, not rebuilt, not served); see IronSource.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData
{
    private final JSONObject m_data;

    public ImpressionData(JSONObject data)
    {
        m_data = data;
    }

    public JSONObject getAllData()
    {
        return m_data;
    }
}

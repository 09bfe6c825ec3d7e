package com.drarotra;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One scheduled local notification, as the game describes it in JSON and as it is kept in the
 * notifications file. Its hashCode is stable across processes, since it is the alarm's request
 * code and the "hash_code" extra the receivers look it up by.
 */
public class LocalNotification
{
    public String m_identifier;
    public long m_fire_time_ms_since_epoch;
    public boolean m_was_pressed;
    public String m_target_class;
    public String m_icon_name;
    public String m_channel_id;
    public String m_channel_title;
    public String m_alert_title;
    public String m_ticker_text;
    public String m_alert_body;

    public LocalNotification(String json) throws JSONException
    {
        this(new JSONObject(json));
    }

    /**
     * Throws when a required key (identifier, fire time, target class, title, body) is missing.
     */
    public LocalNotification(JSONObject json) throws JSONException
    {
        m_identifier = json.getString("identifier");
        m_fire_time_ms_since_epoch = json.getLong("fire_time_ms_since_epoch");
        m_was_pressed = json.optBoolean("was_pressed", false);
        m_target_class = json.getString("context_class_name");
        m_icon_name = json.optString("icon_name");
        m_channel_id = json.optString("channel_id");
        m_channel_title = json.optString("channel_title");
        m_alert_title = json.getString("alert_title");
        m_ticker_text = json.optString("ticker_text");
        m_alert_body = json.getString("alert_body");
    }

    public String to_json()
    {
        Map<String, Object> fields = new HashMap<>();
        fields.put("identifier", m_identifier);
        fields.put("fire_time_ms_since_epoch", m_fire_time_ms_since_epoch);
        fields.put("was_pressed", m_was_pressed);
        fields.put("context_class_name", m_target_class);
        fields.put("icon_name", m_icon_name);
        fields.put("channel_id", m_channel_id);
        fields.put("channel_title", m_channel_title);
        fields.put("alert_title", m_alert_title);
        fields.put("ticker_text", m_ticker_text);
        fields.put("alert_body", m_alert_body);
        return new JSONObject(fields).toString();
    }

    /**
     * The id the notification is posted under.
     */
    public int id()
    {
        return hashCode();
    }

    private Object[] stored_fields()
    {
        return new Object[]{m_identifier, m_fire_time_ms_since_epoch, m_target_class, m_icon_name, m_channel_id,
                m_channel_title, m_alert_title, m_ticker_text, m_alert_body};
    }

    /**
     * Equal when every stored field is; whether it was pressed does not count.
     */
    @Override
    public boolean equals(Object other)
    {
        return other instanceof LocalNotification && Arrays.equals(stored_fields(), ((LocalNotification) other).stored_fields());
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(stored_fields());
    }
}

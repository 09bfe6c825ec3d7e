// Stand-in for Leanplum's API server (a service that can't be had here): a small working HTTP
// server on 127.0.0.1 that answers the SDK's batched requests, each entry by its reqId with
// success, gives a start and a getVars (a content update) the variable values it holds (none
// unless set), as a real API server gives the user's values on both, and keeps every entry it
// receives so a run can read what the SDK sent. Point the SDK at it with
// Leanplum.setApiConnectionSettings("127.0.0.1:" + server.port(), "api", false).
package local.leanplum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class LeanplumApiServer
{
    private final HttpServer m_server;
    private final JSONObject m_variables = new JSONObject();
    private final List<JSONObject> m_requests = new ArrayList<>();

    public LeanplumApiServer() throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/api", this::handle);
        m_server.start();
    }

    public int port()
    {
        return m_server.getAddress().getPort();
    }

    /**
     * A value the next start or getVars is given for the variable.
     */
    public synchronized void set_variable(String name, Object value) throws JSONException
    {
        m_variables.put(name, value);
    }

    /**
     * Every request entry received with this action, in order.
     */
    public synchronized List<JSONObject> requests(String action)
    {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : m_requests)
        {
            if (action.equals(request.optString("action")))
            {
                found.add(request);
            }
        }
        return found;
    }

    public void stop()
    {
        m_server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        byte[] reply;
        int status = 200;
        try
        {
            reply = answer(read_data(read_all(exchange.getRequestBody()))).toString().getBytes("UTF-8");
        }
        catch (JSONException e)
        {
            status = 400;
            reply = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes("UTF-8");
        }

        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream body = exchange.getResponseBody();
        body.write(reply);
        body.close();
    }

    /**
     * The form field "data" holds {"data": [entry, ...]}.
     */
    private static JSONArray read_data(String form) throws IOException, JSONException
    {
        for (String field : form.split("&"))
        {
            if (field.startsWith("data="))
            {
                return new JSONObject(URLDecoder.decode(field.substring(5), "UTF-8")).getJSONArray("data");
            }
        }
        throw new JSONException("no data field in the request");
    }

    private synchronized JSONObject answer(JSONArray entries) throws JSONException
    {
        JSONArray responses = new JSONArray();
        for (int i = 0; i < entries.length(); ++i)
        {
            JSONObject entry = entries.getJSONObject(i);
            m_requests.add(entry);

            JSONObject response = new JSONObject();
            response.put("reqId", entry.optString("reqId"));
            response.put("success", true);
            String action = entry.optString("action");
            if ("start".equals(action) || "getVars".equals(action))
            {
                response.put("vars", new JSONObject(m_variables.toString()));
            }
            responses.put(response);
        }
        return new JSONObject().put("response", responses);
    }

    private static String read_all(InputStream stream) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = stream.read(buffer)) > 0)
        {
            bytes.write(buffer, 0, length);
        }
        return bytes.toString("UTF-8");
    }
}

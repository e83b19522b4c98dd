// Stand-in for the Azure Mobile Services Android client's MobileServiceSyncTable (that library is
// not served here). Written from the app's calls: pull(query) asks the backend for the table's
// rows matching the query (GET <url>tables/<table>?$filter=..&$orderby=..&$top=..&$skip=.., page
// by page) and upserts them into the local store's table; read(query) answers from the local
// table, each row mapped to the entity class through Gson (@SerializedName names). The table is
// named after the entity class (its simple name), matched to the local table ignoring case.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MobileServiceSyncTable<E> {

    /** Rows asked for per request; a shorter page is the last one. */
    private static final int PAGE_SIZE = 50;
    private static final int TIMEOUT_MS = 15000;

    private final MobileServiceClient client;
    private final String tableName;
    private final Class<E> entityClass;
    private final Gson gson = new Gson();

    public MobileServiceSyncTable(MobileServiceClient client, String tableName, Class<E> entityClass) {
        this.client = client;
        this.tableName = tableName;
        this.entityClass = entityClass;
    }

    /**
     * Done when every page is stored; a failed request makes get() throw ExecutionException.
     */
    public Future<Void> pull(final Query query) {
        return MobileServiceSyncContext.runNow(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                SQLiteLocalStore store = store();
                for (int skip = 0; ; skip += PAGE_SIZE) {
                    List<JsonObject> page = requestPage(query, skip);
                    store.upsert(tableName, page);
                    if (page.size() < PAGE_SIZE) {
                        return null;
                    }
                }
            }
        });
    }

    /**
     * The local rows matching the query, in its order.
     */
    public Future<MobileServiceList<E>> read(final Query query) {
        return MobileServiceSyncContext.runNow(new Callable<MobileServiceList<E>>() {
            @Override
            public MobileServiceList<E> call() {
                List<E> items = new ArrayList<E>();
                for (JsonObject row : store().read(tableName, query)) {
                    items.add(gson.fromJson(row, entityClass));
                }
                return new MobileServiceList<E>(items);
            }
        });
    }

    private SQLiteLocalStore store() {
        SQLiteLocalStore store = client.getSyncContext().getStore();
        if (store == null) {
            throw new IllegalStateException("The sync context is not initialized");
        }
        return store;
    }

    private List<JsonObject> requestPage(Query query, int skip) throws IOException {
        StringBuilder address = new StringBuilder(client.getAppUrl().toString())
                .append("tables/").append(tableName).append('?');
        String filter = query == null ? null : query.toODataFilter();
        if (filter != null) {
            address.append("$filter=").append(encode(filter)).append('&');
        }
        String order = query == null ? null : query.toODataOrderBy();
        if (order != null) {
            address.append("$orderby=").append(encode(order)).append('&');
        }
        address.append("$top=").append(PAGE_SIZE).append("&$skip=").append(skip);

        HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("ZUMO-API-VERSION", "2.0.0");
            if (client.getAppKey() != null) {
                connection.setRequestProperty("X-ZUMO-APPLICATION", client.getAppKey());
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("GET " + address + " answered " + status);
            }
            InputStream body = connection.getInputStream();
            Reader reader = new InputStreamReader(body, "UTF-8");
            try {
                JsonElement json = new JsonParser().parse(reader);
                // A plain array, or an object holding it as "results".
                if (json.isJsonObject() && json.getAsJsonObject().has("results")) {
                    json = json.getAsJsonObject().get("results");
                }
                if (!json.isJsonArray()) {
                    throw new IOException("GET " + address + " did not answer a JSON array");
                }
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement row : json.getAsJsonArray()) {
                    if (row.isJsonObject()) {
                        rows.add(row.getAsJsonObject());
                    }
                }
                return rows;
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
}
